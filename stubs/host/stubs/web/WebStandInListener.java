// Starts the web stand-in (WebStandIn) for the whole test run; surefire registers it as a listener.
package stubs.web;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class WebStandInListener extends RunListener {
    private WebStandIn standIn;

    @Override
    public void testRunStarted(Description description) throws Exception {
        standIn = WebStandIn.start(System.getProperty("stub.catalog"), System.getProperty("stub.keystore"));
    }

    @Override
    public void testRunFinished(Result result) {
        standIn.stop();
    }
}
