/*
 * Bridges SDK listener callbacks to native code. One object implements many listener interfaces,
 * and most of its methods flatten the event into JSON text or primitives and pass it to a matching
 * native method. Two native calls return an answer that Java acts on: banner init returns a size
 * code, and takeover load decides whether to display. The constructor publishes the instance in a
 * static field, and setActivityHost stores a weak reference to a host that banner and takeover
 * loads consult. Purchase, restore and package-query results all share one package JSON layout,
 * and several callbacks are empty.
 */
package galnofen.android.cppwrapper;

import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import galnofen.android.GalnofenException;
import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.BannerSize;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.crashreport.CrashReportCallback;
import galnofen.android.facebook.FacebookApiCallback;
import galnofen.android.facebook.FacebookApiException;
import galnofen.android.facebook.FacebookDialogCallback;
import galnofen.android.facebook.FacebookSessionCallback;
import galnofen.android.message.Message;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.android.message.UntypedMessageCallback;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;
import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPackageBundle;
import galnofen.android.virtualstore.ProductPurchaseStatusCallback;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.VirtualStoreException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from takeoverVisible, all state is static, so it is shared by every instance of this
 * class.
 */
public class GalnofenCallbacks 
    implements
        NetworkStatusChangeCallback,
        TakeoverCallback,
        CrashReportCallback,
        AppVersionCallback,
        TextMessageCallback,
        UntypedMessageCallback,
        BannerAdCallback,
        AppStateCallback,
        ProductPurchaseStatusCallback,
        ProductMessageCallback,
        PushMessageCallback,
        GooglePushNotificationCallback,
        FacebookSessionCallback,
        FacebookApiCallback,
        FacebookDialogCallback,
        ApiListener,
        VirtualStoreCallback
{
    /**
     * Each construction replaces the shared instance, so getCurrentInstance returns the most
     * recently constructed object. Earlier instances keep working as listeners but can no longer
     * be reached through it.
     */
    public GalnofenCallbacks()
    {
        s_instance = this;
    }
    
    /**
     * Only a weak reference is kept, so registering an activity does not keep it alive. Once it is
     * collected, the load callbacks behave as if no host were set. Calling this again replaces the
     * previous host.
     */
    public static void setActivityHost(IGalnofenWrapperHost activity)
    {
        s_hostactivityref = new WeakReference<IGalnofenWrapperHost> (activity);
    }
    
    /**
     * Returns null until the constructor has run at least once.
     */
    public static GalnofenCallbacks getCurrentInstance()
    {
        return s_instance;
    }

    public void onBannerAdDismiss(BannerAdEvent adEvent) {
        Log.i("GalnofenCallbacks","onBannerAdDismiss");

        // Cargo is optional. When it is absent, null is passed to native rather than an
        // empty-object string, so the native side must accept null.
        JSONObject json_cargo = adEvent.getCargo();
        
        String json_string = null;
        
        if ( json_cargo != null )
        {
            json_string = json_cargo.toString();
            Log.i("GalnofenCallbacks","Cargo:" + json_string);
        }
        
        nativeOnBannerAdDismiss(json_string);
    }

    /**
     * Cargo and exception are checked separately, so either one may reach native as null while the
     * other carries text.
     */
    public void onBannerAdFail(BannerAdEvent adEvent, GalnofenException adException) {
        Log.i("GalnofenCallbacks","onBannerAdFail");

        JSONObject json_cargo = adEvent.getCargo();
        
        String cargo_string = null;
        
        if ( json_cargo != null )
        {
            cargo_string = json_cargo.toString();
        }

        String error_string = null;
        
        if ( adException != null )
        {
            error_string = adException.toString();
        }
            
        nativeOnBannerAdFail(cargo_string,error_string);
    }

    public void onBannerAdInit(BannerAdEvent adEvent) {
        Log.i("GalnofenCallbacks","onBannerAdInit");

        JSONObject json_cargo = adEvent.getCargo();
        
        String json_string = null;
        
        if ( json_cargo != null )
        {
            json_string = json_cargo.toString();
        }
        
        // The native side chooses the banner size by returning a code. Code 0 maps to 320x50 and 1
        // to 720x120. Any other value, such as 2 or -1, logs a warning and falls back to 320x50,
        // so a size is always set before this method returns.
        int adsize = nativeOnBannerAdInit(json_string);
        
        if ( adsize == 0 )
        {
            adEvent.setBannerSize(BannerSize.Size320x50);
        } else if ( adsize == 1 )
        {
            adEvent.setBannerSize(BannerSize.Size720x120);
        } else {
            Log.w("GalnofenWrapper","[WARNING] Unrecognized banner size code specified. Defaulting to 320x50");
            adEvent.setBannerSize(BannerSize.Size320x50);
        }
    }

    public void onBannerAdLoad(BannerAdEvent adEvent, BannerAdResponse adResponse) {
        Log.i("GalnofenCallbacks","onBannerAdLoad");

        // A host that was never registered, or has since been collected, is skipped.
        IGalnofenWrapperHost host = s_hostactivityref != null ? s_hostactivityref.get() : null;
        if ( host != null )
        {
            // The host is notified before the native call, and the native call happens whether or
            // not a live host exists.
            host.onBannerAdLoad(adEvent,adResponse);
        }
            
        JSONObject json_cargo = adEvent.getCargo();

        String json_string = null;
        
        if ( json_cargo != null ) 
        {
            json_string = json_cargo.toString();
        }        
        
        nativeOnBannerAdLoad(json_string);
    }
    
    public void onTakeoverRequestStart(TakeoverEvent evt) {
        Log.i("GalnofenCallbacks","onTakeoverRequestStart");

        JSONObject json_cargo = evt.getCargo();
        
        String cargo_string = null;
        
        if ( json_cargo != null )
        {
            cargo_string = json_cargo.toString();
            Log.i("GalnofenCallbacks","Cargo:" + cargo_string);
        }
    
        nativeOnTakeoverRequestStart(cargo_string);
    }

    public void onTakeoverLoad(TakeoverEvent evt, TakeoverResponse resp)
    {
        Log.i("GalnofenCallbacks","onTakeoverLoad");

        JSONObject json_cargo = evt.getCargo();
        String cargo_string = null;
        
        if ( json_cargo != null )
        {
            cargo_string = json_cargo.toString();
            Log.i("GalnofenCallbacks","Cargo:" + cargo_string);
        }

        // The native side returns whether this takeover should be shown; false leaves the response
        // unused.
        boolean show = nativeOnTakeoverLoad(cargo_string);
        
        // The flag keeps a second built-in view from stacking. Trace: native returns true, flag is
        // false, no host, so the built-in view is shown and the flag becomes true; a second load
        // before onTakeoverDismiss then skips this block. When a host returns true, the flag stays
        // false, so later loads are not blocked.
        if ( show && !takeoverVisible ) 
        {
            // The host may handle the takeover itself; otherwise, or without a live host, show the
            // built-in view
            IGalnofenWrapperHost host = s_hostactivityref != null ? s_hostactivityref.get() : null;
            if ( host == null || !host.onTakeoverLoad(evt,resp) )
            {
                resp.showBuiltInView();
                takeoverVisible = true;
            }
        }
    }
    
    public void onTakeoverFail(TakeoverEvent evt, GalnofenException exc) 
    {
        Log.i("GalnofenCallbacks","onTakeoverFail");

        JSONObject json_cargo = evt.getCargo();
        
        String cargo_string = null;
        
        if ( json_cargo != null ) 
        {
            cargo_string = json_cargo.toString();

            Log.i("GalnofenCallbacks","Cargo:" + cargo_string);
        }
        
        String error_string = null;
        
        if ( exc != null ) 
        {
            error_string = exc.toString();
            Log.i("GalnofenCallbacks","Exception:" + error_string);
        }
        
        // Unlike dismiss, a failure leaves takeoverVisible unchanged.
        nativeOnTakeoverFail(cargo_string,error_string);
        
    }

    public void onTakeoverDismiss(TakeoverEvent evt) 
    {
        Log.i("GalnofenCallbacks","onTakeoverDismiss");
        
        // Clearing the flag first lets the next takeover load show the built-in view again; this
        // happens even when cargo is missing.
        takeoverVisible = false;

        JSONObject json_cargo = evt.getCargo();
        
        String json_string = null;
        
        if ( json_cargo != null )
        {
            json_string = json_cargo.toString();
            Log.i("GalnofenCallbacks","Cargo:" + json_string);
        }
        
        nativeOnTakeoverDismiss(json_string);
    }
    
    
    public void onTakeoverRequestEnd(TakeoverEvent evt) 
    {
        Log.i("GalnofenCallbacks","onTakeoverRequestEnd");

        JSONObject json_cargo = evt.getCargo();
        
        String cargo_string = null;
        
        if ( json_cargo != null )
        {
            cargo_string = json_cargo.toString();
            Log.i("GalnofenCallbacks","Cargo:" + cargo_string);
        }
    
        nativeOnTakeoverRequestEnd(cargo_string);
    }

    /**
     * Callback triggered by the purchase cancel of a product package
     * 
     * @param pkg The ProductPackage
     */
    public void onProductPurchaseCancel(ProductPackage pkg)
    {
        Log.i("GalnofenCallbacks","onProductPurchaseCancel");
        
        // One try block covers the whole build, so a JSONException at any key means native is not
        // called for this cancel at all.
        try
        {
            JSONObject entry = new JSONObject();

            JSONArray productList = new JSONArray();

            // Each bundle becomes an object with productId and qty. A package with product A x1
            // and product B x5 yields products [{productId:A,qty:1},{productId:B,qty:5}].
            ArrayList<ProductPackageBundle> bundles = pkg.getProductPackageBundles();

            Iterator<ProductPackageBundle> bundles_itr = bundles.iterator();

            while (bundles_itr.hasNext())
            {
                JSONObject bundle = new JSONObject();

                ProductPackageBundle ppb = bundles_itr.next();

                bundle.put("productId", ppb.getProduct().getProductId());
                bundle.put("qty", ppb.getQuantity());

                productList.put(bundle);
            }

            // This key set is the same one built by the complete, fail, restore and package-query
            // callbacks.
            entry.put("desc", pkg.getDescription());
            entry.put("name", pkg.getName());
            entry.put("price", pkg.getPrice());
            entry.put("packageId", pkg.getPackageId());
            entry.put("products", productList);
            entry.put("isPromotion",pkg.isPromotion());
            entry.put("image", pkg.getImage());
            // localPrice is added only when the store info and its price-with-currency string are
            // both non-null. Otherwise the key is absent rather than null, and only a log line
            // records it.
            if(pkg.getAppStoreInfo() != null && pkg.getAppStoreInfo().getPriceWithCurrency() != null) {
                entry.put("localPrice", pkg.getAppStoreInfo().getPriceWithCurrency());
            }
            else {
                Log.i("GalnofenCallbacks",pkg.getPackageId()+" Local Price is null");
            }
            nativeOnProductPurchaseCancel(entry.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback triggered by the purchase complete of a product package
     * 
     * @param pkg The ProductPackage
     */
    public void onProductPurchaseComplete(ProductPackage pkg)
    {        
        Log.i("GalnofenCallbacks","onProductPurchaseComplete");

        try
        {
            JSONObject entry = new JSONObject();
            
            JSONArray productList = new JSONArray();
            
            ArrayList<ProductPackageBundle> bundles = pkg.getProductPackageBundles();
            
            Iterator<ProductPackageBundle> bundles_itr = bundles.iterator();
                            
            while ( bundles_itr.hasNext() )
            {
                 JSONObject bundle = new JSONObject();
                
                ProductPackageBundle ppb = bundles_itr.next();
                
                bundle.put("productId",ppb.getProduct().getProductId());
                bundle.put("qty", ppb.getQuantity());

                productList.put(bundle);
            }
            
            entry.put("desc", pkg.getDescription());
            entry.put("name", pkg.getName());
            entry.put("price", pkg.getPrice());
            entry.put("packageId", pkg.getPackageId());
            entry.put("products", productList);
            entry.put("isPromotion",pkg.isPromotion());
            entry.put("image", pkg.getImage());
            if(pkg.getAppStoreInfo() != null && pkg.getAppStoreInfo().getPriceWithCurrency() != null) {
                entry.put("localPrice", pkg.getAppStoreInfo().getPriceWithCurrency());
            }
            else {
                Log.i("GalnofenCallbacks",pkg.getPackageId()+" Local Price is null");
            }
            // Sent only after every key is written; a JSON failure anywhere above skips this
            // notification.
            nativeOnProductPurchaseComplete(entry.toString());
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback triggered by the purchase fail of a product package
     * 
     * @param pkg The ProductPackage
     * @param exc The VirtualStoreException
     */
    public void onProductPurchaseFail(ProductPackage pkg, VirtualStoreException exc)
    {
        Log.i("GalnofenCallbacks","onProductPurchaseFail");
        // This catch takes any Exception, not only JSONException. Any failure while building the
        // entry, including in exc.toString(), drops the notification instead of reaching the
        // caller.
        try
        {
            JSONObject entry = new JSONObject();
            JSONArray productList = new JSONArray();
            ArrayList<ProductPackageBundle> bundles = pkg.getProductPackageBundles();
            Iterator<ProductPackageBundle> bundles_itr = bundles.iterator();
    
            while ( bundles_itr.hasNext() )
            {
                 JSONObject bundle = new JSONObject();
                ProductPackageBundle ppb = bundles_itr.next();
                bundle.put("productId",ppb.getProduct().getProductId());
                bundle.put("qty", ppb.getQuantity());
    
                productList.put(bundle);
            }
            
            entry.put("desc", pkg.getDescription());
            entry.put("name", pkg.getName());
            entry.put("price", pkg.getPrice());
            entry.put("packageId", pkg.getPackageId());
            entry.put("products", productList);
            entry.put("isPromotion",pkg.isPromotion());
            entry.put("image", pkg.getImage());
            if(pkg.getAppStoreInfo() != null && pkg.getAppStoreInfo().getPriceWithCurrency() != null) {
                entry.put("localPrice", pkg.getAppStoreInfo().getPriceWithCurrency());
            }
            else {
                Log.i("GalnofenCallbacks",pkg.getPackageId()+" Local Price is null");
            }
            // The failure text travels in the same entry under error, so native gets one JSON
            // object rather than separate arguments.
            entry.put("error", exc.toString());
            nativeOnProductPurchaseFail(entry.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback triggered when a restore is completed
     * 
     * @param pkgs The list of packages successfully restored.
     */
    public void onProductRestoreComplete(List<ProductPackage> pkgs)
    {
        Log.i("GalnofenCallbacks","onProductRestoreComplete");

        // Each package has its own try, so a package whose entry fails to build is left out while
        // the others are still sent. An empty list yields "[]".
        Iterator<ProductPackage> itr = pkgs.iterator();
        JSONArray ret = new JSONArray();

        while (itr.hasNext()) 
        {
            ProductPackage pkg = itr.next();
            
            try
            {
                JSONObject entry = new JSONObject();
                
                JSONArray productList = new JSONArray();
                
                ArrayList<ProductPackageBundle> bundles = pkg.getProductPackageBundles();
                
                Iterator<ProductPackageBundle> bundles_itr = bundles.iterator();
                
                while ( bundles_itr.hasNext() )
                {
                     JSONObject bundle = new JSONObject();
                    ProductPackageBundle ppb = bundles_itr.next();
                    bundle.put("productId",ppb.getProduct().getProductId());
                    bundle.put("qty", ppb.getQuantity());

                    productList.put(bundle);
                }
                
                entry.put("desc", pkg.getDescription());
                entry.put("name", pkg.getName());
                entry.put("price", pkg.getPrice());
                entry.put("packageId", pkg.getPackageId());
                entry.put("products", productList);
                entry.put("isPromotion",pkg.isPromotion());
                entry.put("image", pkg.getImage());
                if(pkg.getAppStoreInfo() != null && pkg.getAppStoreInfo().getPriceWithCurrency() != null) {
                    entry.put("localPrice", pkg.getAppStoreInfo().getPriceWithCurrency());
                }
                else {
                    Log.i("GalnofenCallbacks",pkg.getPackageId()+" Local Price is null");
                }
                ret.put(entry);
            } catch (JSONException e) {                
                e.printStackTrace();
            }
        }

        // Called once, after the loop, with the array of every entry that built successfully.
        nativeOnProductRestoreComplete(ret.toString());
    }

    /**
     * Callback triggered by the restore fail of product packages
     * 
     * @param exc The VirtualStoreException
     */
    public void onProductRestoreFail(VirtualStoreException exc)
    {
        Log.i("GalnofenCallbacks","onProductRestoreFail");
        try
        {
            // Wraps the error as {"error": ...} so native receives JSON. The package and product
            // query failures instead pass the plain exception text.
            JSONObject entry = new JSONObject();
            entry.put("error", exc.toString());
            nativeOnProductRestoreFail(entry.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback triggered by the completion of the query of a list of product packages 
     * 
     * @param ps The list of product packages
     */
    public void onProductPackagesQueryComplete(ArrayList<ProductPackage> ps)
    {
        // An empty list short-circuits to the literal "[]". That is the same text an empty
        // JSONArray produces, so native sees one format either way.
        if ( ps.size() > 0 )
        {
            Iterator<ProductPackage> itr = ps.iterator();
            
            JSONArray ret = new JSONArray();
            
            while ( itr.hasNext() )
            {
                // itr.next() sits inside the try, and the catch takes any Exception, so one bad
                // package is skipped and the loop moves on to the next.
                try
                {
                    ProductPackage p = itr.next();
                    
                    JSONArray productList = new JSONArray();
                    
                    ArrayList<ProductPackageBundle> bundles = p.getProductPackageBundles();
                    
                    Iterator<ProductPackageBundle> bundles_itr = bundles.iterator();
                    
                    while ( bundles_itr.hasNext() )
                    {
                         JSONObject bundle = new JSONObject();
                        
                        ProductPackageBundle ppb = bundles_itr.next();
                        
                        bundle.put("productId",ppb.getProduct().getProductId());
                        bundle.put("qty", ppb.getQuantity());

                        productList.put(bundle);
                    }
                    
                    JSONObject entry = new JSONObject();
                    
                    entry.put("desc", p.getDescription());
                    entry.put("name", p.getName());
                    entry.put("price", p.getPrice());
                    entry.put("packageId", p.getPackageId());
                    entry.put("products", productList);
                    entry.put("isPromotion",p.isPromotion());
                    entry.put("image", p.getImage());
                    if(p.getAppStoreInfo() != null && p.getAppStoreInfo().getPriceWithCurrency() != null) {
                        entry.put("localPrice", p.getAppStoreInfo().getPriceWithCurrency());
                    }
                    else {
                        Log.i("GalnofenCallbacks",p.getPackageId()+" Local Price is null");
                    }
                    ret.put(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            nativeOnProductPackagesQueryComplete(ret.toString());
        }
        else 
        {
            nativeOnProductPackagesQueryComplete("[]");
        }
    }
    
    /**
     * Callback triggered by the failure of querying product packages
     * 
     * @param exc The VirtualStoreException that indicates the error
     */
    public void onProductPackagesQueryFail(VirtualStoreException exc)
    {
        // Passes exc.toString() unwrapped, even though the native parameter is named json.
        nativeOnProductPackagesQueryFail(exc.toString());
    }

    /**
     * Callback triggered when the query for products succeeds
     * 
     * @param ps The list of products queried for
     */
    public void onProductsQueryComplete(ArrayList<Product> ps)
    {    
        // Uses the same empty-list handling and per-item skip on failure as the package query
        // above.
        if ( ps.size() > 0 )
        {
            Iterator<Product> itr = ps.iterator();
            
            JSONArray ret = new JSONArray();
            
            while ( itr.hasNext() )
            {
                try
                {
                    Product p = itr.next();
                    
                    // Product entries use a different key set from package entries: cargo and type
                    // replace price, products, isPromotion and localPrice.
                    JSONObject entry = new JSONObject();
                    entry.put("productId", p.getProductId());
                    entry.put("name", p.getName());
                    entry.put("desc", p.getDescription());
                    entry.put("cargo", p.getCargo());
                    entry.put("type", p.getType());
                    entry.put("image", p.getImage());
                    ret.put(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            nativeOnProductsQueryComplete(ret.toString());
        } else {
            nativeOnProductsQueryComplete("[]");
        }
    }

    /**
     * Callback triggered when the query for products has failed
     * 
     * @param exc The VirtualStoreException
     */
    public void onProductsQueryFail(VirtualStoreException exc)
    {
        nativeOnProductsQueryFail(exc.toString());
    }

    public void onUntypedMessageReceive(Message msg) {
        // Implement your callback to handle any untyped message.
    }

    public void onTextMessageReceive(TextMessage msg) {
        Log.i("GalnofenCallbacks","onTextMessageReceived");

        String text = msg.getText("");
        nativeTextMessageReceived(text);
    }

    public void onProductMessageReceive(ProductMessage msg) {
        Log.i("GalnofenCallbacks","onProductMessageReceive");

        // Only the product id, quantity and text cross to native; the rest of the message object
        // stays in Java.
        String productId = msg.getProduct().getProductId();
        String text = msg.getText("");
        int qty = msg.getQuantity();
        
        Log.i("GalnofenCallbacks","Quantity:" + Integer.toString(qty));
        Log.i("GalnofenCallbacks","Product:" + productId);
        
        nativeProductMessageReceived(productId,qty,text);
    }

    public void onNewAppVersionAvailable(NewAppVersion version) {
        // The whole NewAppVersion is kept in the static lastNewVersion because native receives
        // only the critical-update flag. Each later notification overwrites it.
        lastNewVersion = version;
        nativeNewAppVersionAvailable(version.isCriticalUpdate());
    }

    public void onPreviousCrashDetect() {
        // Implement your callback functionality to perform any actions 
        // that your application may need to do once a crash report is received
    }

    public void onNetworkStatusChange(NetworkStatus status) {
        // Implement your callback functionality to perform any actions
        // that your application may need to do once the network status of the app changes.
    }
    
    /**
     * None of the Facebook callbacks pass their cargo argument to native, so native gets no
     * request context with these events.
     */
    public void onFacebookDialogCancel(JSONObject cargo) {
        nativeOnFacebookDialogCancel();
    }

    public void onFacebookDialogFail(Exception exc, JSONObject cargo) {
        nativeOnFacebookDialogFail(exc.toString());
    }

    public void onFacebookDialogResponse(Bundle response, JSONObject cargo) {
        // The dialog response Bundle is flattened to JSON by bundleToString before it crosses to
        // native.
        String response_json = bundleToString(response);
        nativeOnFacebookDialogResponse(response_json);
    }

    public void onFacebookApiResponse(Map<String, Object> response, JSONObject cargo) {
        // JSONObject's Map constructor wraps the response map, so nested values are converted by
        // org.json rather than by bundleToString.
        JSONObject graph_object = new JSONObject(response);
        String response_data = graph_object.toString();
        
        Log.i("GalnofenCallbacks","onFacebookApiResponse");
        Log.i("GalnofenCallbacks",response_data);
        
        nativeOnFacebookApiResponse(response_data);
    }

    public void onFacebookApiFail(FacebookApiException exc, JSONObject cargo) {
        nativeOnFacebookApiFail(exc.toString());
    }

    public void onFacebookCancelLogin() {
        nativeOnFacebookCancel();
    }

    public void onFacebookSessionFail(Exception exc) {
        nativeOnFacebookFail(exc.toString());
    }

    public void onFacebookLogin() {
        nativeOnFacebookLogin();
    }

    public void onFacebookLogout() {
        nativeOnFacebookLogout();
    }
    
    /**
     * Converts a Bundle into JSON text, recursing into nested Bundles. Only Bundle, String,
     * Integer, Float, Double and Boolean values are kept; any other type, and any null value,
     * fails every instanceof test and is dropped. Example: id="7", ok=true and n=5L give an object
     * holding only id and ok, because Long is not handled.
     */
    protected String bundleToString(Bundle values)
    {
        Iterator<String> keys = values.keySet().iterator();
        
        JSONObject jobj = new JSONObject();

        while ( keys.hasNext() )
        {
            String key = keys.next();
            
            Object value = values.get(key);
            
            if ( value instanceof Bundle )
            {
                Bundle bvalue = (Bundle)value;
                
                if ( bvalue != null )
                {
                    JSONObject jsubobj;
                    try {
                        // A nested Bundle is rendered to text and re-parsed, so it is stored as a
                        // JSON object rather than as an escaped string. A parse failure drops just
                        // that key.
                        jsubobj = new JSONObject(bundleToString(bvalue));
                        jobj.put(key, jsubobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        
                }
            } else if ( value instanceof String )
            {
                String str_value = (String)value;
                
                if ( str_value != null )
                {
                    try {
                        jobj.put(key, str_value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ( value instanceof Integer )
            {
                Integer int_value = (Integer)value;
                
                if ( int_value != null )
                {
                    try {
                        jobj.put(key, int_value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ( value instanceof Float )
            {
                Float flt_value = (Float)value;
                
                // Android's JSONObject.put rejects NaN and infinite numbers with a JSONException,
                // so such a Float or Double drops only its own key.
                if ( flt_value != null )
                {
                    try {
                        jobj.put(key, flt_value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if ( value instanceof Double )
            {
                Double dbl_value = (Double)value;
                
                if ( dbl_value != null )
                {
                    try {
                        jobj.put(key, dbl_value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if ( value instanceof Boolean )
            {
                Boolean bool_value = (Boolean)value;
                
                if ( bool_value != null )
                {
                    try {
                        jobj.put(key, bool_value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return jobj.toString();
    }

    public void onGooglePushRegister(String registrationId) {
        // Implement your callback functionality to perform any actions 
        // that your application may need to do once a google push registration is completed.
    }

    public void onGooglePushRegistrationFail(GooglePushRegistrationException exc) {
        // Implement your callback functionality to perform any actions 
        // that your application may need to do once a google push registration has failed.
    }

    public void onGooglePushUnregister(String registrationId) {
        // Implement your callback functionality to perform any actions 
        // that your application may need to do once a google push registration ID has unregistered.
    }

    public void onPushMessageReceive(PushMessage message) {
        // Implement your callback functionality to perform any actions 
        // that your application may need to do once a push message response is received.
    }
    
    //
    // App State trigger callback functions
    //
    public void onAppStateBackupComplete(String owner) {
       // The app-state callbacks pass the owner string through to native unchanged, together with
       // the exception text where there is one.
       nativeOnAppStateBackupComplete(owner);
    }

    public void onAppStateBackupFail(String owner, AppStateException exc) {
        nativeOnAppStateBackupFail(owner,exc.toString());
    }

    public void onAppStateConflict(String owner, AppStateConflict conflict) {
        // The full conflict object is kept in the static lastConflict because native receives only
        // the device name and the getTime() value of the last-modified stamp. A new conflict
        // overwrites it.
        lastConflict = conflict;
        nativeOnAppStateConflict(owner,conflict.getDeviceName(),conflict.getLastModified().getTime());
    }

    public void onAppStateRestoreComplete(String owner) {
        nativeOnAppStateRestoreComplete(owner);
    }

    public void onAppStateRestoreFail(String owner, AppStateException exc) {
        nativeOnAppStateRestoreFail(owner,exc.toString());
    }
    
    //
    // Galnofen Api Callbacks
    //
    public void apiFailed(Api api, List<GalnofenException> excs) {

        try {
            // Combines the original request payload with the text of every error. For two
            // exceptions the result is {"request":{...},"errors":["...","..."]}, and an empty list
            // gives an empty errors array.
            JSONObject apiRequest = api.getApiRequest().getApiPayload().getPayload();
            JSONArray error_list = new JSONArray();
            Iterator<GalnofenException> itr = excs.iterator();
            
            while ( itr.hasNext() )
            {
                error_list.put(itr.next().toString());
            }
            
            JSONObject ret = new JSONObject();
            
            ret.put("request",apiRequest);
            ret.put("errors",error_list);
            
            nativeOnGalnofenApiFailed(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void apiSuccess(Api api) {
        try {
            JSONObject apiPayload = api.getApiResponse().getApiPayload().getPayload();
            
            JSONObject ret = new JSONObject();
            
            // The payload is nested under a response key, mirroring the request and errors keys
            // built by apiFailed.
            ret.put("response",apiPayload);
            
            Log.i("GalnofenCallbacks","apiSuccess: " + ret.toString());
            
            nativeOnGalnofenApiSuccess(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Public and static, so the latest conflict and app version are shared across all instances.
     * Both stay null until the first matching callback arrives.
     */
    public static AppStateConflict lastConflict;
    public static NewAppVersion lastNewVersion;
    private static GalnofenCallbacks s_instance = null;
    /**
     * Read by onBannerAdLoad and onTakeoverLoad; it is null until setActivityHost is called.
     */
    private static WeakReference<IGalnofenWrapperHost> s_hostactivityref = null;
    /**
     * Per instance, unlike the other fields. It is set only when the built-in takeover view is
     * shown and cleared in onTakeoverDismiss.
     */
    private boolean takeoverVisible = false;
    
    /**
     * Every parameter of these native methods is a String or a primitive, which is why structured
     * events are flattened to JSON text first. Only nativeOnBannerAdInit and nativeOnTakeoverLoad
     * return a value that Java acts on.
     */
    private native void nativeNewAppVersionAvailable(boolean isCriticalUpdate);
    private native void nativeTextMessageReceived(String msg);
    private native void nativeProductMessageReceived(String productId, int qty, String text);
    private native void nativeOnTakeoverRequestStart(String cargo);
    private native void nativeOnTakeoverFail(String cargo, String exception);
    private native void nativeOnTakeoverDismiss(String cargo);
    private native void nativeOnTakeoverRequestEnd(String cargo);
    private native void nativeOnBannerAdLoad(String cargo);
    private native int nativeOnBannerAdInit(String cargo);
    private native void nativeOnBannerAdFail(String cargo, String error);
    private native void nativeOnBannerAdDismiss(String cargo);
    private native boolean nativeOnTakeoverLoad(String cargo);
    private native void nativeOnAppStateBackupComplete(String owner);
    private native void nativeOnAppStateBackupFail(String owner, String error);
    private native void nativeOnAppStateRestoreComplete(String owner);
    private native void nativeOnAppStateRestoreFail(String owner, String error);
    private native void nativeOnAppStateConflict(String owner, String deviceName, long lastModified );
    private native void nativeOnProductPurchaseCancel(String json);
    private native void nativeOnProductPurchaseFail(String json);
    private native void nativeOnProductPurchaseComplete(String json);
    private native void nativeOnProductRestoreComplete(String json);
    private native void nativeOnProductRestoreFail(String json);
    private native void nativeOnProductPackagesQueryComplete(String json);
    private native void nativeOnProductPackagesQueryFail(String json);
    private native void nativeOnProductsQueryComplete(String json);
    private native void nativeOnProductsQueryFail(String json);
    private native void nativeOnFacebookDialogCancel();
    private native void nativeOnFacebookDialogFail(String exception);
    private native void nativeOnFacebookDialogResponse(String response);
    private native void nativeOnFacebookApiFail(String exception);
    private native void nativeOnFacebookApiResponse(String response);
    private native void nativeOnFacebookLogout();
    private native void nativeOnFacebookCancel();
    private native void nativeOnFacebookFail(String exception);
    private native void nativeOnFacebookLogin();
    private native void nativeOnGalnofenApiFailed(String json);
    private native void nativeOnGalnofenApiSuccess(String json);

}
