/*
 * Checks that Shop objects sort by their final price read as a number, not as text, and that
 * sorting fails when a price holds no number.
 */
package pelletor.wombi.compara.compra.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The same text goes in as both price arguments, so the sort order depends only on finalPrice
     * whichever of the two compareTo reads.
     */
    static Shop shop(String finalPrice) {
        return new Shop("Tienda", "", finalPrice, finalPrice, "/aclk", "", 0);
    }

    @Test
    public void ordersByFinalPriceAsNumberAndFailsOnText() {
        // As text these would sort "1.052,95 €", "120,00 €", "19,99 €", "5,00 €", "989,00 €". The
        // expected numeric order is 5 < 19,99 < 120 < 989 < 1052,95.
        List<Shop> shops = new ArrayList<>(List.of(shop("1.052,95 €"), shop("120,00 €"), shop("989,00 €"), shop("19,99 €"), shop("5,00 €")));
        Collections.sort(shops);
        assertEquals("5,00 €", shops.get(0).getPreciofinal());
        assertEquals("19,99 €", shops.get(1).getPreciofinal());
        assertEquals("120,00 €", shops.get(2).getPreciofinal());
        assertEquals("989,00 €", shops.get(3).getPreciofinal());
        assertEquals("1.052,95 €", shops.get(4).getPreciofinal());

        List<Shop> unpriced = new ArrayList<>(List.of(shop("1,00 €"), shop("consultar")));
        // "consultar" has no number, so comparing it throws NumberFormatException, and
        // Collections.sort passes that out.
        assertThrows(NumberFormatException.class, () -> Collections.sort(unpriced));
    }
}
