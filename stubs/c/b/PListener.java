// Stand-in for the Bmob pay SDK's c.b.PListener (payment result callback); only what PayActivity uses.
package c.b;

public interface PListener {
    void unknow();

    void succeed();

    void orderId(String orderId);

    void fail(int code, String message);
}
