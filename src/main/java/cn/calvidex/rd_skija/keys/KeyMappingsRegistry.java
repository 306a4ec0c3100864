/*
 * Maps key codes to key-down callbacks. Registering a key again replaces its earlier action, and
 * looking up an unregistered key returns the shared no-op EMPTY rather than null.
 */
package cn.calvidex.rd_skija.keys;

import java.util.HashMap;
import java.util.Map;

public class KeyMappingsRegistry {
    public static Map<Integer,KeyDownAction> keyRegistry = new HashMap<>();
    public static Map<Integer,Boolean> keyWasMap = new HashMap<>();

    public static KeyDownAction EMPTY = (k)->{};

    public static void reg(Integer key,KeyDownAction action){
        keyRegistry.put(key, action);
    }

    public static void regWithEmptyAction(Integer key){
        keyRegistry.put(key, EMPTY);
    }

    public interface KeyDownAction{
        void onKeyDown(int key);
    }

    public static KeyDownAction getAction(int key) {
        return keyRegistry.getOrDefault(key, EMPTY);
    }
}
