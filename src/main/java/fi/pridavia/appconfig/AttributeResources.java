/*
 * Declares an empty final class with no fields or methods.
 */
package fi.pridavia.appconfig;

public final class AttributeResources
{
}
