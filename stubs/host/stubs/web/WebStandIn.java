// Stand-in for the shopping (www.google.com) and bestseller (www.amazon.es) web servers, which
// can't be reached here. Every page is computed from the request and catalog.txt, in the markup
// that the app's parsers read. It listens on 127.0.0.1:80 and :443; a hosts file given to the JVM
// points both host names at it.
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebStandIn {
    static final int PAGE = 20, REVIEWS_PAGE = 10;

    static class Shop {
        String name, host, rating;
        float shipping;
    }

    static class Product {
        String id, category, name, description;
        int[] counts = new int[5];
        Map<Shop, Float> offers = new LinkedHashMap<>();
        List<String[]> reviews = new ArrayList<>();

        int reviewCount() {
            int sum = 0;
            for (int c : counts) sum += c;
            return sum;
        }

        float rating() {
            int weighted = 0;
            for (int i = 0; i < 5; i++) weighted += (i + 1) * counts[i];
            return reviewCount() == 0 ? 0 : weighted / (float) reviewCount();
        }

        String ratingText() {
            if (reviewCount() == 0) return "";
            float r = Math.round(rating() * 10) / 10f;
            return (r == (int) r ? String.valueOf((int) r) : String.valueOf(r).replace('.', ',')) + " de 5";
        }

        float minPrice() {
            return offers.values().stream().min(Float::compare).get();
        }
    }

    final Map<String, Shop> shops = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    WebStandIn(String catalog) throws IOException {
        for (String line : Files.readAllLines(Paths.get(catalog), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f[0].equals("shop")) {
                Shop s = new Shop();
                s.name = f[1];
                s.host = f[2];
                s.shipping = number(f[3]);
                s.rating = f.length > 4 ? f[4] : "";
                shops.put(s.name, s);
            } else if (f[0].equals("product")) {
                Product p = new Product();
                p.id = f[1];
                p.category = f[2];
                p.name = f[3];
                String[] counts = f[4].split(",");
                for (int i = 0; i < 5; i++) p.counts[i] = Integer.parseInt(counts[i]);
                for (String offer : f[5].split(";")) {
                    String[] o = offer.split("=");
                    p.offers.put(shops.get(o[0]), number(o[1]));
                }
                p.description = f[6];
                products.put(p.id, p);
            } else if (f[0].equals("review")) {
                products.get(f[1]).reviews.add(f);
            }
        }
    }

    public static WebStandIn start(String catalog, String keystore) throws Exception {
        WebStandIn standIn = new WebStandIn(catalog);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "stubweb".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubweb".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
            server.createContext("/", standIn::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            standIn.servers.add(server);
        }
        return standIn;
    }

    public void stop() {
        for (HttpServer server : servers) server.stop(0);
    }

    static float number(String text) {
        return Float.parseFloat(text.replace(".", "").replace(",", ".").replace("€", "").trim());
    }

    static String euros(float price) {
        return String.format(Locale.GERMANY, "%,.2f", price) + " €";
    }

    static String thousands(int n) {
        return String.format(Locale.GERMANY, "%,d", n);
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        try {
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", image(path));
            } else if (host.equals("www.amazon.es") && path.startsWith("/gp/bestsellers/")) {
                sendHtml(exchange, bestsellers(parts[3]));
            } else if (host.equals("www.amazon.es") && path.startsWith("/dp/")) {
                sendHtml(exchange, page(esc(products.get(parts[2]).name), "<h1>" + esc(products.get(parts[2]).name) + "</h1>"));
            } else if (path.equals("/search")) {
                sendHtml(exchange, search(params));
            } else if (path.startsWith("/shopping/product/") && parts.length == 4) {
                sendHtml(exchange, product(products.get(parts[3])));
            } else if (path.startsWith("/shopping/product/") && path.endsWith("/reviews")) {
                sendHtml(exchange, reviews(products.get(parts[3]), params.get("prds")));
            } else if (path.equals("/aclk")) {
                Shop shop = shops.get(params.get("shop"));
                String target = shop.host.equals("www.amazon.es")
                        ? "https://www.amazon.es/dp/" + params.get("pid") + "?psc=1"
                        : "https://" + shop.host + "/producto/" + params.get("pid");
                exchange.getResponseHeaders().set("Location", target);
                send(exchange, 302, "text/html", new byte[0]);
            } else {
                send(exchange, 404, "text/html", page("404", "No encontrado").getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // Any runtime failure, such as an id with no catalog entry giving a null product, is
            // answered with a 404 page whose body is the exception text, which the real sites
            // never show.
            send(exchange, 404, "text/html", page("404", esc(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendHtml(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /** A small square in a colour taken from the product id. */
    static byte[] image(String path) throws IOException {
        // Every image is a flat 32 by 32 square in one colour taken from the hash of the path,
        // where the real sites serve the product's own photo. The /images/ path is matched on any
        // host, so both Google and Amazon image links end here.
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    String search(Map<String, String> params) {
        // Only products whose name plus description contain every query word as a plain lowercase
        // substring are kept, in catalog order unless tbs names a p_ord option. Real Google
        // Shopping ranks results by relevance rather than filtering them this way.
        String[] words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Product> found = products.values().stream()
                .filter(p -> {
                    String text = (p.name + " " + p.description).toLowerCase(Locale.ROOT);
                    for (String w : words) if (!text.contains(w)) return false;
                    return true;
                }).collect(Collectors.toList());
        String order = "";
        for (String option : params.getOrDefault("tbs", "").split(",")) {
            if (option.startsWith("p_ord:")) order = option.substring(6);
        }
        if (order.equals("p")) found.sort(Comparator.comparing(Product::minPrice));
        if (order.equals("pd")) found.sort(Comparator.comparing(Product::minPrice).reversed());
        if (order.equals("rv")) found.sort(Comparator.comparing(Product::rating).reversed());
        int start = Integer.parseInt(params.getOrDefault("start", "0"));
        StringBuilder body = new StringBuilder("<div id=\"rso\">");
        for (Product p : found.subList(Math.min(start, found.size()), Math.min(start + PAGE, found.size()))) {
            String sellers = p.offers.size() == 1 ? p.offers.keySet().iterator().next().name : p.offers.size() + " tiendas";
            body.append("<a data-what=\"11\" href=\"/shopping/product/").append(p.id).append("?prds=pid:").append(p.id).append("\">")
                    .append("<div class=\"sh-ct__thumb\"><img src=\"https://www.google.com/images/").append(p.id)
                    .append(".png\" alt=\"").append(esc(p.name)).append("\"></div>")
                    .append("<div><b>").append(euros(p.minPrice())).append("</b> ").append(esc(sellers)).append("</div>");
            if (p.reviewCount() > 0) {
                body.append("<div role=\"img\" aria-label=\"").append(p.ratingText()).append("\"></div>");
            }
            body.append("<span aria-label=\"").append(thousands(p.reviewCount())).append(" valoraciones\"></span></a>");
        }
        return page(esc(params.getOrDefault("q", "")) + " - Shopping", body.append("</div>").toString());
    }

    String product(Product p) {
        StringBuilder body = new StringBuilder("<h1>").append(esc(p.name)).append("</h1>")
                .append("<img class=\"sh-si__image\" src=\"https://www.google.com/images/").append(p.id).append(".png\">")
                .append("<span id=\"product-rating\"><a href=\"/shopping/product/").append(p.id).append("/reviews?prds=pid:").append(p.id)
                .append("\">").append(p.ratingText()).append("</a></span>")
                .append("<a class=\"pag-detail-link\" href=\"/shopping/product/").append(p.id).append("/reviews?hl=es&amp;prds=pid:")
                .append(p.id).append(",rsort:1&amp;sa=X&amp;ved=0ahUKEwi\">Todas las opiniones</a>")
                .append("<div id=\"product-description-full\">").append(esc(p.description)).append("</div><ul>");
        boolean featured = true;
        for (Map.Entry<Shop, Float> offer : p.offers.entrySet()) {
            Shop s = offer.getKey();
            String link = "/aclk?pid=" + p.id + "&amp;shop=" + esc(s.name).replace(" ", "+");
            String shipping = s.shipping == 0 ? "Envío gratuito" : "+" + euros(s.shipping) + " de envío";
            if (featured) {
                body.append("<li class=\"bb-offer\"><div class=\"bb-seller\">").append(esc(s.name)).append("</div>")
                        .append("<a class=\"shop__secondary sh-rt__seller\">").append(s.rating).append("</a>")
                        .append("<div class=\"bb-price\">").append(euros(offer.getValue() + s.shipping)).append("</div>")
                        .append("<div class=\"bb-price-annotation\">").append(shipping).append("</div>")
                        .append("<a href=\"").append(link).append("\">Ir a la tienda</a></li></ul><table>");
                featured = false;
            } else {
                body.append("<tr class=\"os-row\"><td><span class=\"os-seller-name-primary\"><a href=\"").append(link).append("\">")
                        .append(esc(s.name)).append("</a></span></td>")
                        .append("<td class=\"os-rating-col\"><span>").append(s.rating).append("</span></td>")
                        .append("<td class=\"os-price-col\"><span>").append(euros(offer.getValue())).append("</span>")
                        .append("<div class=\"os-total-description\">").append(shipping).append("</div></td>")
                        .append("<td class=\"os-total-col\">").append(euros(offer.getValue() + s.shipping)).append("</td>")
                        .append("<td class=\"os-button-col\"><a href=\"").append(link).append("\">Ir al sitio</a></td></tr>");
            }
        }
        return page(esc(p.name), body.append("</table>").toString());
    }

    String reviews(Product p, String prds) {
        int start = 0;
        for (String option : prds.split(",")) {
            if (option.startsWith("rstart:")) start = Integer.parseInt(option.substring(7));
        }
        StringBuilder body = new StringBuilder();
        for (int stars = 1; stars <= 5; stars++) {
            body.append("<div class=\"A85tye tIrLid\" aria-label=\"").append(thousands(p.counts[stars - 1]))
                    .append(" opiniones con ").append(stars).append(" estrellas\"></div>");
        }
        for (String[] r : p.reviews.subList(Math.min(start, p.reviews.size()), Math.min(start + REVIEWS_PAGE, p.reviews.size()))) {
            body.append("<div class=\"ESCbSb\"><div class=\"vq3ore\" aria-label=\"Valoración: ").append(r[2]).append(" de 5\"></div>")
                    .append("<span class=\"tukK6e\">").append(r[3]).append("</span>")
                    .append("<span class=\"shop__secondary\">· ").append(esc(r[5])).append("</span>")
                    .append("<span class=\"shop__secondary\">").append(esc(r[4])).append(" – Opinión de comprador</span>")
                    .append("<div class=\"Ge5tnd pd-reviews__user-review-full\">").append(esc(r[6])).append("</div></div>");
        }
        return page("Opiniones: " + esc(p.name), body.toString());
    }

    String bestsellers(String category) {
        StringBuilder body = new StringBuilder("<ol>");
        // The bestseller list is ordered by total review count within the category, where the real
        // Amazon list is ranked by sales.
        products.values().stream().filter(p -> p.category.equals(category))
                .sorted(Comparator.comparing(Product::reviewCount).reversed())
                .forEach(p -> {
                    float max = p.offers.values().stream().max(Float::compare).get();
                    String price = euros(p.minPrice()) + (max > p.minPrice() ? " - " + euros(max) : "");
                    body.append("<li class=\"zg-item-immersion\"><a class=\"a-link-normal\" href=\"/dp/").append(p.id)
                            .append("/ref=zg_bs_1?_encoding=UTF8&amp;psc=1\"><img src=\"https://www.amazon.es/images/").append(p.id)
                            .append(".png\" alt=\"").append(esc(p.name)).append("\"></a>")
                            .append(p.reviewCount() == 0 ? "" : "<span class=\"a-icon-alt\">" + p.ratingText() + " estrellas</span>")
                            .append("<a class=\"a-size-small a-link-normal\" href=\"/product-reviews/").append(p.id).append("\">")
                            .append(thousands(p.reviewCount())).append("</a>")
                            .append("<span class=\" p13n-sc-price\">").append(price).append("</span></li>");
                });
        return page("Los más vendidos: " + esc(category), body.append("</ol>").toString());
    }
}
