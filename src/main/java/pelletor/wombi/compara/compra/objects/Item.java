/*
 * Carries one search result from parsing to display. The single constructor sets all ten fields,
 * and the getters expose them with no setters.
 */
package pelletor.wombi.compara.compra.objects;

/**
 * One shopping result. Prices and rating are kept as display text; pricetocompare is the parsed
 * price that results are sorted by.
 */
public class Item {
    String name;
    String price;
    String imagesrc;
    String description;
    String owner;
    String stars;
    String comments;
    String link;
    String commentslink;
    /**
     * A boxed Float, so it can be null, and unboxing it, as the test's float assertEquals does,
     * would then throw.
     */
    Float pricetocompare;

    /**
     * Arguments are positional and mostly Strings, so swapping two still compiles. Keep the order
     * name, price, imagesrc, description, owner, stars, comments, link, commentslink,
     * pricetocompare.
     */
    public Item(String name, String price, String imagesrc, String description, String owner, String stars, String comments, String link, String commentslink, Float pricetocompare) {
        this.name = name;
        this.price = price;
        this.imagesrc = imagesrc;
        this.description = description;
        this.owner = owner;
        this.stars = stars;
        this.comments = comments;
        this.link = link;
        this.commentslink = commentslink;
        this.pricetocompare = pricetocompare;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImagesrc() {
        return imagesrc;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public String getStars() {
        return stars;
    }

    public String getComments() {
        return comments;
    }

    public String getLink() {
        return link;
    }

    public String getCommentslink() {
        return commentslink;
    }

    public Float getPricetocompare() {
        return pricetocompare;
    }
}
