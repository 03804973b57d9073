/*
 * Stand-in for the Lua side of the Cocos2d-x engine: it logs and records what the Java layer
 * hands to Lua ("id:value" for a Lua function, "name:value" for a global one) and which function
 * handles are released. Like the engine, a call to a released function reaches nothing.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	public static final List<String> functionCalls = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> globalCalls = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Integer> released = Collections.synchronizedList(new ArrayList<Integer>());

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		if (released.contains(luaFunctionId)) {
			Log.w("Lua", "function " + luaFunctionId + " was released: " + value);
			return -1;
		}
		Log.i("Lua", "function " + luaFunctionId + ": " + value);
		functionCalls.add(luaFunctionId + ":" + value);
		return 0;
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("Lua", luaFunctionName + ": " + value);
		globalCalls.add(luaFunctionName + ":" + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		released.add(luaFunctionId);
		return 0;
	}
}
