/*
 * Stand-in for a Play services parcel helper class (renamed): only its static marker is read.
 */
package parcels;

public class ParcelSupport {
    public static int marker;
}
