/*
 * Maps each operation's flag letter to its Action class and creates that class reflectively,
 * passing the Dropbox wrapper to its constructor.
 */
package pl.zalnolor.dropbox;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public enum Operation {
    DELETE("D", DeleteAction.class),
    DOWNLOAD("d", DownloadAction.class);

    private final String name;
    private final Class<? extends Action> action;

    Operation(String name, Class<? extends Action> action) {
        this.name = name;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public Action instantiate(Dropbox dropbox) {
        // Takes the first public constructor, which relies on each Action class having one public
        // constructor that accepts a Dropbox, as both here do.
        Constructor<?> constructor = action.getConstructors()[0];
        try {
            return (Action) constructor.newInstance(dropbox);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
