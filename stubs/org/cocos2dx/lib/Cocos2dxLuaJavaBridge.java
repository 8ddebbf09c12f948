// Stand-in for the Cocos2d-x engine's Lua bridge (no Lua VM here): it logs, under one tag,
// the Lua function id and the value handed to Lua, so what reaches Lua can be read.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Cocos2dxLuaJavaBridge";

	public static void callLuaFunctionWithString(final int luaFunctionId, final String value) {
		Log.i(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(final int luaFunctionId) {
		Log.i(TAG, "releaseLuaFunction " + luaFunctionId);
	}
}
