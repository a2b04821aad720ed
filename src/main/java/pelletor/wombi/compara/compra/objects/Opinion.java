/*
 * Holds one review's five text fields for OpinionAdapter, which reads each one through its getter
 * when it binds a row.
 */
package pelletor.wombi.compara.compra.objects;

/**
 * One product review as read from a review page.
 */
public class Opinion {
    String date;
    /**
     * Kept as a String because OpinionAdapter passes it straight to setText.
     */
    String puntuacion;
    String version;
    String datefinished;
    String description;

    public Opinion(String date, String puntuacion, String version, String datefinished, String description) {
        this.date = date;
        this.puntuacion = puntuacion;
        this.version = version;
        this.datefinished = datefinished;
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    /**
     * The only setter: date can be replaced after construction, while the other four fields change
     * only from inside the package.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getPuntuacion() {
        return puntuacion;
    }

    public String getVersion() {
        return version;
    }

    public String getDatefinished() {
        return datefinished;
    }

    public String getDescription() {
        return description;
    }
}
