/*
 * Empty generic interface that only inherits the members of the interface it extends.
 */
package android.support.v4.a;

public interface b<D> extends com.google.android.gms.drive.metadata.a
{

}
