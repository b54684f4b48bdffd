package agconnect.interceptor;

/**
 * A hook that options carry for the services built from them.
 */
public interface Interceptor {
}
