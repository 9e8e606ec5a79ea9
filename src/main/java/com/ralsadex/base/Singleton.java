package com.ralsadex.base;

/**
 * Holds one instance, made by create() on the first get(). A create() that throws leaves it unmade,
 * so the next get() tries again.
 */
public abstract class Singleton<T> {

    private T instance;

    protected abstract T create();

    public final synchronized T get() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }
}
