/*
 * Callback with one method that receives a true or false connection state.
 */
package lorvetec.com.lorvetec.Interface;

public interface SwaiveConnection {
    void isSwaiveConnected(boolean b);
}
