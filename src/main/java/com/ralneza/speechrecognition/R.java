package com.ralneza.speechrecognition;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131427375;
        public static final int error_audio = 2131427380;
        public static final int error_client = 2131427381;
        public static final int error_network = 2131427382;
        public static final int error_no_input = 2131427383;
        public static final int error_no_match = 2131427384;
        public static final int error_permission = 2131427385;
        public static final int error_recognizer_busy = 2131427386;
        public static final int error_server = 2131427387;
        public static final int error_undefined = 2131427388;
        public static final int permission_listener_null_exception_text = 2131427391;
        public static final int security_exception_text = 2131427395;
        public static final int set_permission_listener_exception_text = 2131427396;
        public static final int speech_listener_null_exception_text = 2131427397;
        public static final int speech_not_enabled_exception_text = 2131427398;

        private string() {
        }
    }
}
