// Stand-in for the Galnofen SDK's virtual store query callback.
package galnofen.android.virtualstore;

import java.util.ArrayList;

public interface VirtualStoreCallback {
    void onProductPackagesQueryComplete(ArrayList<ProductPackage> ps);

    void onProductPackagesQueryFail(VirtualStoreException exc);

    void onProductsQueryComplete(ArrayList<Product> ps);

    void onProductsQueryFail(VirtualStoreException exc);
}
