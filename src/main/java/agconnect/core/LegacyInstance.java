/*
 * Empty abstract class marked deprecated, declaring no members.
 */
package agconnect.core;

@Deprecated
public abstract class LegacyInstance {
}
