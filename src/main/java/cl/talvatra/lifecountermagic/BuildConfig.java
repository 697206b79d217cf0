package cl.talvatra.lifecountermagic;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
