// Stand-in for the Galnofen SDK's banner sizes.
package galnofen.android.bannerad;

public enum BannerSize {
    Size320x50,
    Size720x120
}
