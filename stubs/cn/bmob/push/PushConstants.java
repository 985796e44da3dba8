// Stand-in for the Bmob push SDK's PushConstants; only the message action the app's receiver matches.
package cn.bmob.push;

public class PushConstants {
    public static final String ACTION_MESSAGE = "cn.bmob.push.action.MESSAGE";
}
