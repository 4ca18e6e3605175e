// Stand-in for the Cocos2d-x engine's Lua-Java bridge. There is no Lua here: each call is logged
// with the function id and the value, which is how a run sees what Lua gets.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Cocos2dxLuaJavaBridge";

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "call " + luaFunctionId + " " + value);
	}

	/**
	 * Nothing is freed here, whereas Cocos2d-x drops its reference to the Lua function.
	 */
	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
	}
}
