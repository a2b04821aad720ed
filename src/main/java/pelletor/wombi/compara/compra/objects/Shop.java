/*
 * Holds one shop's offer for a product as plain strings plus an int, and makes shops sortable by
 * final price through compareTo, which parses preciofinal each time it is called. Nothing is
 * parsed or checked when a Shop is built or a setter runs, so a badly formatted price only shows
 * up when a list of shops is sorted.
 */
package pelletor.wombi.compara.compra.objects;

import android.util.Log;

public class Shop implements Comparable<Shop> {
    String nombre;

    /**
     * Orders shops by final price, lowest first. It drops the thousands dots, spaces and "€", and
     * turns "," into the decimal point, so "1.019,99 €" gives 1019.99. Text that
     * still isn't a number makes Float.valueOf throw NumberFormatException, and a null preciofinal
     * throws NullPointerException, so either one makes a sort fail.
     */
    @Override
    public int compareTo(Shop o) {
        // Logs the normalized form of both prices before comparing. These two lines repeat the
        // replace chain used in the return, so any change to the normalization has to be made in
        // all three places.
        Log.e("GURU", "" + this.getPreciofinal().replace(".", "").replace(" ", "").replace("€", "").replace(",", "."));
        Log.e("GURU", "" + o.getPreciofinal().replace(".", "").replace(" ", "").replace("€", "").replace(",", "."));

        // Float.compare gives a negative value when this price is lower, so ascending sorts put
        // the cheapest shop first. For example, "25,50 €" against "1.019,99 €" compares 25.5 with
        // 1019.99 and yields a negative result.
        return Float.compare(Float.valueOf(this.getPreciofinal().replace(".", "").replace(" ", "").replace("€", "").replace(",", ".")), Float.valueOf(o.getPreciofinal().replace(".", "").replace(" ", "").replace("€", "").replace(",", ".")));
    }

    String puntuacion;
    String preciobase;
    String preciofinal;
    String url;
    String condiciones;
    int shopimage;

    public Shop(String nombre, String puntuacion, String preciobase, String preciofinal, String url, String condiciones, int shopimage) {
        this.nombre = nombre;
        this.puntuacion = puntuacion;
        this.preciobase = preciobase;
        this.preciofinal = preciofinal;
        this.url = url;
        this.condiciones = condiciones;
        this.shopimage = shopimage;
    }

    public int getShopimage() {
        return shopimage;
    }

    public void setShopimage(int shopimage) {
        this.shopimage = shopimage;
    }

    public String getCondiciones() {
        return condiciones;
    }

    public void setCondiciones(String condiciones) {
        this.condiciones = condiciones;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getPuntuacion() {
        return puntuacion;
    }

    public void setPuntuacion(String puntuacion) {
        this.puntuacion = puntuacion;
    }

    public String getPreciobase() {
        return preciobase;
    }

    public void setPreciobase(String preciobase) {
        this.preciobase = preciobase;
    }

    public String getPreciofinal() {
        return preciofinal;
    }

    public void setPreciofinal(String preciofinal) {
        this.preciofinal = preciofinal;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
