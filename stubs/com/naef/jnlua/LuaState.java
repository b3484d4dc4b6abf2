/*
 * Stand-in for JNLua's Lua state (no registry serves JNLua): MyCardCoronaApplication only declares
 * a field of this type and nothing reads it.
 */
package com.naef.jnlua;

public class LuaState {
}
