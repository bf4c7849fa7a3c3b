/*
 * Exposes the app-specific C2D_MESSAGE permission name as a string constant.
 */
package in.lorlara.cockroachprank;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "in.lorlara.cockroachprank.permission.C2D_MESSAGE";
  }
}
