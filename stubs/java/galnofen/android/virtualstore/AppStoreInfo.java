// Stand-in for the Galnofen SDK's app store listing of a product package: its local price.
package galnofen.android.virtualstore;

public class AppStoreInfo {
    private final String priceWithCurrency;

    public AppStoreInfo(String priceWithCurrency) {
        this.priceWithCurrency = priceWithCurrency;
    }

    public String getPriceWithCurrency() {
        return priceWithCurrency;
    }
}
