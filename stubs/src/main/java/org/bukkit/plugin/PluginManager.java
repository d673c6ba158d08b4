/*
 * Plain stand-in for Bukkit's plugin manager (a host that can't be had here): finds a listener's
 * @EventHandler methods, whatever their access, and calls them in priority order.
 */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginManager {
    private final List<Object[]> handlers = new CopyOnWriteArrayList<>();
    private final Set<Plugin> disabled = ConcurrentHashMap.newKeySet();

    /**
     * Bukkit throws when a plugin that is not enabled registers listeners, and it also collects
     * inherited public handler methods. This stub accepts any plugin and reads only the methods
     * the listener's own class declares.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Object[]{plugin, listener, method, handler.priority()});
            }
        }
    }

    public void callEvent(Event event) {
        List<Object[]> matching = new ArrayList<>();
        for (Object[] handler : handlers) {
            if (((Method) handler[2]).getParameterTypes()[0].isInstance(event) && !disabled.contains(handler[0])) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparing(handler -> (Comparable) handler[3]));
        for (Object[] handler : matching) {
            try {
                ((Method) handler[2]).invoke(handler[1], event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + ((Plugin) handler[0]).getName());
                e.printStackTrace();
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (disabled.add(plugin)) {
            plugin.onDisable();
            System.out.println("[" + plugin.getName() + "] Disabled");
        }
    }
}
