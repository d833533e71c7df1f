/*
 * Wraps a Result and exposes its error message and number by reading its fields directly.
 */
package bea.jolt.pool;

public class ResUAResult {
    private Result result = null;

    public ResUAResult(Result result) {
        this.result = result;
    }

    public String getErrorMessage() {
        return result.errmsg;
    }

    public int getErrNo() {
        return result.errno;
    }
}
