package go.torvavan.gojni;

public final class R {

    private R() {
    }

}
