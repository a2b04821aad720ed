/*
 * Holds one bestseller entry whose six text fields are set by the constructor and read through
 * getters.
 */
package pelletor.wombi.compara.compra.objects;

/**
 * One bestseller product; link is a path on the shop's host.
 */
public class AmazonItem {
    String image;
    String name;
    String rating;
    /**
     * instock has no getter, so only classes in this package can read it.
     */
    String instock;
    String price;
    /**
     * The grid test opens the shop host plus this value plus a query suffix, and expects it to
     * begin with /dp/.
     */
    String link;

    public AmazonItem(String image, String name, String rating, String instock, String price, String link) {
        this.image = image;
        this.name = name;
        this.rating = rating;
        this.instock = instock;
        this.price = price;
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getPrice() {
        return price;
    }

    public String getLink() {
        return link;
    }
}
