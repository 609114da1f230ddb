/*
 * Calls the GalnofenCallbacks instance that the started game registered, as the SDK would, and
 * reads GameRun.nativeLines() to see which native methods received what. Banner tests also check
 * where the ad view sits in the main layout and how showing, hiding and animating change it.
 * Takeover tests count how often the built-in view is shown. Store, message, API and bundle tests
 * check the arguments sent down. JSON arguments are compared through canon, so key order does not
 * matter. @Before starts a fresh game at xhdpi and drains the startup lines, so each test sees
 * only its own calls.
 */
package galnofen.android.cppwrapper;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.velvovan.DCPortableGameClient.BANNER_POSITION;
import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.GameRun;

import galnofen.android.GalnofenException;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.bannerad.*;
import galnofen.android.core.api.*;
import galnofen.android.message.TextMessage;
import galnofen.android.takeover.*;
import galnofen.android.virtualstore.*;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.*;

import org.json.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the SDK's side against the callbacks the game registered, checking what reaches native code. */
@RunWith(RobolectricTestRunner.class)
public class GalnofenCallbacksTest {
    /**
     * One product shared by the tests: pkg bundles it five times into each package, and the
     * product query expects it back with its cargo as {tier:1}.
     */
    private static final Product GEM = new Product("gem", "Gem", "Shiny", new JSONObject(Map.of("tier", 1)), "consumable", "gem.png");
    private DCPortableGameClient game;
    private GalnofenCallbacks cb;

    @Before
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers("xhdpi"); // density 2
        game = GameRun.start();
        cb = GalnofenCallbacks.getCurrentInstance();
        GameRun.nativeLines();
    }

    /**
     * Runs a banner load as the SDK would and returns whatever view the callback put into the
     * response.
     */
    private View load(BannerAdEvent e) {
        BannerAdResponse r = new BannerAdResponse(game);
        cb.onBannerAdLoad(e, r);
        return r.getBannerAdView();
    }

    /**
     * A banner event with no JSON, which native code then receives as null.
     */
    private static BannerAdEvent event(BannerSize size) {
        BannerAdEvent e = new BannerAdEvent(null);
        e.setBannerSize(size);
        return e;
    }

    private View mainLayout() {
        return game.findViewById(game.getResources().getIdentifier("main_layout", "id", game.getPackageName()));
    }

    /**
     * Asserts the size, horizontal centring and attachment to edge, and that the opposite edge
     * rule is not set.
     */
    private static void assertPlaced(View v, int w, int h, int edge) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        assertEquals(w, lp.width);
        assertEquals(h, lp.height);
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertEquals(RelativeLayout.TRUE, lp.getRule(edge));
        // With ALIGN_PARENT_TOP 10 and ALIGN_PARENT_BOTTOM 12, edge 12 gives 10 + 12 - 12 = 10,
        // the top rule; getRule returns 0 when a rule is unset.
        assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP + RelativeLayout.ALIGN_PARENT_BOTTOM - edge)); // other edge
    }

    /** Compares the JSON argument native code got for method with expected, whatever the key order. */
    private static void assertJson(String expected, String lines, String method) throws JSONException {
        // Native lines read as main: name(argument), and only the first line for method is
        // checked.
        String head = "main: " + method + "(";
        for (String l : lines.split("\n")) {
            if (l.startsWith(head)) {
                // Cutting at the last parenthesis keeps any parentheses inside the JSON.
                String arg = l.substring(head.length(), l.lastIndexOf(')'));
                assertEquals(canon(new JSONTokener(expected).nextValue()), canon(new JSONTokener(arg).nextValue()));
                return;
            }
        }
        fail(method + " not called: " + lines);
    }

    /**
     * Renders JSON as a string in which objects become key-sorted TreeMaps and arrays keep their
     * order; {b:1,a:'x'} becomes {a="x", b=1}, so two objects with the same pairs in any order
     * compare equal.
     */
    private static String canon(Object o) throws JSONException {
        if (o instanceof JSONObject) {
            TreeMap<String, String> m = new TreeMap<>();
            for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext(); ) {
                String key = k.next();
                m.put(key, canon(((JSONObject) o).get(key)));
            }
            return m.toString();
        }
        if (o instanceof JSONArray) {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) o).length(); i++) l.add(canon(((JSONArray) o).get(i)));
            return l.toString();
        }
        // Strings are quoted so the string '1' and the number 1 stay different; JSONObject.NULL
        // prints as null.
        return o instanceof String ? JSONObject.quote((String) o) : String.valueOf(o);
    }

    /**
     * A promoted package priced 0.99 holding five GEM; info carries the store price or is null.
     */
    private static ProductPackage pkg(String id, AppStoreInfo info) {
        return new ProductPackage(id, "Gems", "A bag", 0.99, true, "g.png",
                new ArrayList<>(List.of(new ProductPackageBundle(GEM, 5))), info);
    }

    /**
     * The expected form of pkg's JSON, written with single quotes and bare keys that JSONTokener
     * accepts; more is added before the closing brace, so it must start with a comma.
     */
    private static String pkgJson(String id, String more) {
        return "{desc:'A bag',name:'Gems',price:0.99,packageId:'" + id
                + "',products:[{productId:'gem',qty:5}],isPromotion:true,image:'g.png'" + more + "}";
    }

    @Test
    public void bannerInitAndLoadPutSizedViewAtBottomOfMainLayout() throws Exception {
        BannerAdEvent e = new BannerAdEvent(new JSONObject("{slot:'menu'}"));
        cb.onBannerAdInit(e);
        // Init sets the default size 320x50 before any load.
        assertEquals(BannerSize.Size320x50, e.getBannerSize());
        View v = load(e);
        String lines = GameRun.nativeLines();
        assertTrue(lines.contains("main: nativeOnBannerAdInit({\"slot\":\"menu\"})\n"));
        assertTrue(lines.contains("main: nativeOnBannerAdLoad({\"slot\":\"menu\"})\n"));
        assertSame(mainLayout(), v.getParent());
        assertTrue(game.isBannerAdsLoaded());
        // At density 2 the 320x50 banner is 640x100 pixels, pinned to the bottom when no position
        // has been asked for, and left invisible until shown.
        assertPlaced(v, 640, 100, RelativeLayout.ALIGN_PARENT_BOTTOM);
        assertEquals(View.INVISIBLE, v.getVisibility());
    }

    @Test
    public void showAndHideBannerWithoutAnimation() {
        game.showBannerAdView(BANNER_POSITION.TOP, false); // asked before any ad: applied on load
        View v = load(event(BannerSize.Size320x50));
        assertEquals(View.VISIBLE, v.getVisibility());
        assertPlaced(v, 640, 100, RelativeLayout.ALIGN_PARENT_TOP);
        game.hideBannerAdView(false);
        assertEquals(View.INVISIBLE, v.getVisibility());
        assertFalse(v.isEnabled());
        game.showBannerAdView(BANNER_POSITION.BOTTOM, false);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertTrue(v.isEnabled());
        assertPlaced(v, 640, 100, RelativeLayout.ALIGN_PARENT_BOTTOM);
        assertNull(v.getAnimation());
    }

    @Test
    public void animatedHideKeepsBannerVisibleUntilTheSlideEnds() {
        View v = load(event(BannerSize.Size320x50));
        game.showBannerAdView(BANNER_POSITION.BOTTOM, true);
        Animation in = v.getAnimation();
        assertTrue(in instanceof TranslateAnimation);
        assertEquals(View.VISIBLE, v.getVisibility());
        game.hideBannerAdView(true);
        Animation out = v.getAnimation();
        // The hide sets a new animation in place of the show's, while the view stays visible
        // during the slide.
        assertNotSame(in, out);
        assertEquals(View.VISIBLE, v.getVisibility());
        long now = SystemClock.uptimeMillis(); // run the slide past its 500 ms
        // The first call fixes the start time at now; the second lands 1000 ms later, past the 500
        // ms slide, so the animation ends and the view is hidden.
        out.getTransformation(now, new Transformation());
        out.getTransformation(now + 1000, new Transformation());
        GameRun.nativeLines();
        assertEquals(View.INVISIBLE, v.getVisibility());
    }

    @Test
    public void secondBannerLoadReplacesTheFirst() {
        View first = load(event(BannerSize.Size320x50));
        game.showBannerAdView(BANNER_POSITION.TOP, false);
        View second = load(event(BannerSize.Size720x120));
        // The second load takes the first view off the layout and keeps the TOP position and shown
        // state; 720x120 at density 2 is 1440x240.
        assertNull(first.getParent());
        assertSame(mainLayout(), second.getParent());
        assertPlaced(second, 1440, 240, RelativeLayout.ALIGN_PARENT_TOP);
        assertEquals(View.VISIBLE, second.getVisibility());
    }

    @Test
    public void takeoverShowsBuiltInViewOnceWhileUp() throws Exception {
        TakeoverEvent evt = new TakeoverEvent(new JSONObject("{id:'t1'}"));
        TakeoverResponse first = new TakeoverResponse(), second = new TakeoverResponse(), third = new TakeoverResponse();
        cb.onTakeoverLoad(evt, first);
        cb.onTakeoverLoad(evt, second);
        cb.onTakeoverDismiss(evt);
        cb.onTakeoverLoad(evt, third);
        // The first load shows the view, the second load while the view is still up shows nothing,
        // and after the dismiss the third load shows it again.
        assertEquals(1, first.getShownCount());
        assertEquals(0, second.getShownCount());
        assertEquals(1, third.getShownCount());
        String lines = GameRun.nativeLines();
        assertTrue(lines.contains("main: nativeOnTakeoverLoad({\"id\":\"t1\"})\n"));
        assertTrue(lines.contains("main: nativeOnTakeoverDismiss({\"id\":\"t1\"})\n"));
    }

    @Test
    public void collectedHostStillLetsBannerAndTakeoverThrough() throws Exception {
        // Reads the private static weak reference to the host activity and empties it, then checks
        // that both callbacks still reach native code and that the takeover is still shown.
        Field host = GalnofenCallbacks.class.getDeclaredField("s_hostactivityref");
        host.setAccessible(true);
        ((WeakReference<?>) host.get(null)).clear(); // as the collector does
        cb.onBannerAdLoad(new BannerAdEvent(null), new BannerAdResponse(game));
        TakeoverResponse resp = new TakeoverResponse();
        cb.onTakeoverLoad(new TakeoverEvent(null), resp);
        assertEquals(1, resp.getShownCount());
        String lines = GameRun.nativeLines();
        assertTrue(lines.contains("main: nativeOnBannerAdLoad(null)\n"));
        assertTrue(lines.contains("main: nativeOnTakeoverLoad(null)\n"));
    }

    @Test
    public void purchaseCompleteCancelAndFail() throws Exception {
        // Local price is sent only when the store info has a price: null info and info with a null
        // price both leave localPrice out.
        cb.onProductPurchaseComplete(pkg("gems", new AppStoreInfo("$0.99")));
        cb.onProductPurchaseCancel(pkg("gems", null));
        cb.onProductPurchaseFail(pkg("gems", new AppStoreInfo(null)), new VirtualStoreException("declined"));
        String lines = GameRun.nativeLines();
        assertJson(pkgJson("gems", ",localPrice:'$0.99'"), lines, "nativeOnProductPurchaseComplete");
        assertJson(pkgJson("gems", ""), lines, "nativeOnProductPurchaseCancel");
        // The error is the exception's toString, the class name then the message.
        assertJson(pkgJson("gems", ",error:'galnofen.android.virtualstore.VirtualStoreException: declined'"),
                lines, "nativeOnProductPurchaseFail");
    }

    @Test
    public void restoreCompleteAndFail() throws Exception {
        cb.onProductRestoreComplete(List.of(pkg("a", new AppStoreInfo("1 EUR")), pkg("b", null)));
        cb.onProductRestoreFail(new VirtualStoreException("offline"));
        String lines = GameRun.nativeLines();
        assertJson("[" + pkgJson("a", ",localPrice:'1 EUR'") + "," + pkgJson("b", "") + "]", lines, "nativeOnProductRestoreComplete");
        assertJson("{error:'galnofen.android.virtualstore.VirtualStoreException: offline'}", lines, "nativeOnProductRestoreFail");
    }

    @Test
    public void packageAndProductQueries() throws Exception {
        cb.onProductPackagesQueryComplete(new ArrayList<>(List.of(pkg("a", new AppStoreInfo("$1")), pkg("b", null))));
        cb.onProductsQueryComplete(new ArrayList<>(List.of(GEM)));
        String lines = GameRun.nativeLines();
        assertJson("[" + pkgJson("a", ",localPrice:'$1'") + "," + pkgJson("b", "") + "]", lines, "nativeOnProductPackagesQueryComplete");
        assertJson("[{productId:'gem',name:'Gem',desc:'Shiny',cargo:{tier:1},type:'consumable',image:'gem.png'}]",
                lines, "nativeOnProductsQueryComplete");
        // An empty package list still reaches native code, as [].
        cb.onProductPackagesQueryComplete(new ArrayList<>());
        assertEquals("main: nativeOnProductPackagesQueryComplete([])\n", GameRun.nativeLines());
    }

    @Test
    public void textAndProductMessages() {
        cb.onTextMessageReceive(new TextMessage("Hello"));
        // A null text arrives as an empty argument; a product message sends the product id,
        // quantity and text.
        cb.onTextMessageReceive(new TextMessage(null));
        cb.onProductMessageReceive(new ProductMessage(GEM, 3, "Gift"));
        assertEquals("main: nativeTextMessageReceived(Hello)\nmain: nativeTextMessageReceived()\n"
                + "main: nativeProductMessageReceived(gem, 3, Gift)\n", GameRun.nativeLines());
    }

    @Test
    public void newAppVersion() {
        NewAppVersion v = new NewAppVersion(true);
        cb.onNewAppVersionAvailable(v);
        assertEquals("main: nativeNewAppVersionAvailable(true)\n", GameRun.nativeLines());
        // The callback keeps the object in a static field as well as passing its flag down.
        assertSame(v, GalnofenCallbacks.lastNewVersion);
    }

    @Test
    public void appStateConflict() {
        // The date reaches native code as epoch milliseconds, 1234567890123.
        AppStateConflict c = new AppStateConflict("Tablet", new Date(1234567890123L));
        cb.onAppStateConflict("slot1", c);
        assertEquals("main: nativeOnAppStateConflict(slot1, Tablet, 1234567890123)\n", GameRun.nativeLines());
        assertSame(c, GalnofenCallbacks.lastConflict);
    }

    @Test
    public void facebookDialogResponseNestsBundles() throws Exception {
        Bundle inner = new Bundle();
        inner.putInt("n", 2);
        inner.putBoolean("ok", true);
        Bundle b = new Bundle();
        b.putString("post_id", "42");
        b.putBundle("sub", inner);
        b.putDouble("d", 1.5);
        // Strings, ints, booleans, doubles and nested bundles are converted, but the long 7 is
        // left out of the JSON.
        b.putLong("dropped", 7L);
        cb.onFacebookDialogResponse(b, null);
        assertJson("{post_id:'42',sub:{n:2,ok:true},d:1.5}", GameRun.nativeLines(), "nativeOnFacebookDialogResponse");
    }

    @Test
    public void apiSuccessAndFailure() throws Exception {
        Api api = new Api(new ApiRequest(new ApiPayload(new JSONObject("{call:'score'}"))),
                new ApiResponse(new ApiPayload(new JSONObject("{rank:3}"))));
        // Success sends only the response payload; failure sends the request payload with each
        // error's toString in a list.
        cb.apiSuccess(api);
        cb.apiFailed(api, List.of(new GalnofenException("timeout")));
        String lines = GameRun.nativeLines();
        assertJson("{response:{rank:3}}", lines, "nativeOnGalnofenApiSuccess");
        assertJson("{request:{call:'score'},errors:['galnofen.android.GalnofenException: timeout']}",
                lines, "nativeOnGalnofenApiFailed");
    }
}
