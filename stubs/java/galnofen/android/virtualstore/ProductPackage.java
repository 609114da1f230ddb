// Stand-in for the Galnofen SDK's product package: what a purchase buys, as bundles of products.
package galnofen.android.virtualstore;

import java.util.ArrayList;

/**
 * Keeps each constructor argument as given, with no checks; getProductPackageBundles returns the
 * same list object passed in, so a caller's changes to it show here.
 */
public class ProductPackage {
    private final String packageId;
    private final String name;
    private final String description;
    private final double price;
    private final boolean promotion;
    private final String image;
    private final ArrayList<ProductPackageBundle> bundles;
    private final AppStoreInfo appStoreInfo;

    public ProductPackage(String packageId, String name, String description, double price, boolean promotion,
            String image, ArrayList<ProductPackageBundle> bundles, AppStoreInfo appStoreInfo) {
        this.packageId = packageId;
        this.name = name;
        this.description = description;
        this.price = price;
        this.promotion = promotion;
        this.image = image;
        this.bundles = bundles;
        this.appStoreInfo = appStoreInfo;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<ProductPackageBundle> getProductPackageBundles() {
        return bundles;
    }

    /** The app store's listing of this package, or null when the store has none. */
    public AppStoreInfo getAppStoreInfo() {
        return appStoreInfo;
    }
}
