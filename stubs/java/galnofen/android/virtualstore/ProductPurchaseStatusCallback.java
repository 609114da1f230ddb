// Stand-in for the Galnofen SDK's purchase and restore callback.
package galnofen.android.virtualstore;

import java.util.List;

public interface ProductPurchaseStatusCallback {
    void onProductPurchaseCancel(ProductPackage pkg);

    void onProductPurchaseComplete(ProductPackage pkg);

    void onProductPurchaseFail(ProductPackage pkg, VirtualStoreException exc);

    void onProductRestoreComplete(List<ProductPackage> pkgs);

    void onProductRestoreFail(VirtualStoreException exc);
}
