package support.permission.rx;

/**
 * 单个权限的申请结果
 */
public class PermissionResult {
    public final String name;
    public final boolean granted;
    /**
     * True when the user denied the permission but may still be asked again. False for a granted
     * one, and for one denied with "don't ask again".
     */
    public final boolean shouldShowRationale;

    public PermissionResult(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }
}
