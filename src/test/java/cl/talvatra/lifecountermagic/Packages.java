/*
 * Loads one class from each package that HoloEverywhere looks up, before any layout is inflated.
 */
package cl.talvatra.lifecountermagic;

/**
 * HoloEverywhere's LayoutInflater asks Package.getPackage for these packages when its class loads.
 * On a device they are always there; on the JVM a package is known only once one of its classes
 * has loaded, so the start and the tests load one class of each first.
 */
final class Packages {
	static void load() {
		// Naming each class literal makes the JVM load that class, which defines its package.
		Class<?>[] loaded = { android.webkit.WebView.class, android.view.View.class,
				android.widget.TextView.class, android.support.v4.view.ViewPager.class,
				org.holoeverywhere.widget.TextView.class };
	}
}
