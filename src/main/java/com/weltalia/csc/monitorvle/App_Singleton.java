package com.weltalia.csc.monitorvle;

public class App_Singleton {

    private static App_Singleton instance;
    public String customVar;

    public static void initInstance() {
        if (instance == null) {
            // Create the instance
            instance = new App_Singleton();
        }
    }

    /**
     * Returns null until initInstance has run; repeated initInstance calls keep the first
     * instance.
     */
    public static App_Singleton getInstance() {
        // Return the instance
        return instance;
    }

    private App_Singleton() {
        // Constructor hidden because this is a singleton
    }

    public void customSingletonMethod() {

    }

}
