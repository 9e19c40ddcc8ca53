package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's Lua bridge. Each call is kept in order, as "call handle arg" or
 * "release handle", so a run can read what reached the game's Lua side.
 */
public class ReflectionHelper {
    public static final List<String> calls = new ArrayList<>();

    public static void nativeCallLuaFunctionWithString(int luaFunction, String value) {
        record("call " + luaFunction + " " + value);
    }

    public static void nativeReleaseLuaFunction(int luaFunction) {
        record("release " + luaFunction);
    }

    private static synchronized void record(String call) {
        Log.i("LuaBridge", call);
        calls.add(call);
    }
}
