package ch.abacus.lib.swing.os.osx;

import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Apple introduced a special API on Mac OS X, which allows applications to
 * integrate with the operating system and react to system-level events.</p>
 * <p>This class provides an interface to the Mac OS X com.apple.eawt
 * package.</p>
 */
public class OSXApplication {

    public static final String QUIT_STRATEGY_CLOSE_ALL_WINDOWS = "CLOSE_ALL_WINDOWS";
    public static final String QUIT_STRATEGY_SYSTEM_EXIT_0 = "SYSTEM_EXIT_0";
    private static OSXApplication instance;
    private OSXAppEventListener appEventListener = new OSXAppEventListener();
    private Object macOSXApplication;

    private static class OSXAdapter implements InvocationHandler {

        // the object on which the class will apply the method
        protected Object targetObject;
        // the handler to call.
        protected Method targetMethod;
        // the known valid signature we can handle.
        protected String proxySignature;

        public OSXAdapter(final String proxySignature, final Object target, final Method handler) {
            this.proxySignature = proxySignature;
            this.targetObject = target;
            this.targetMethod = handler;
        }
        protected String eventM;

        public OSXAdapter(final String proxySignature, final Object target, final Method handler, final String eventM) {
            this(proxySignature, target, handler);
            this.eventM = eventM;
        }

        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {

            // check if the appropriate method has been called
            if (isCorrectMethod(method, args)) {
                // args[0] is the event object passed by the listener call; it is only read when
                // eventM is set.
                return callTarget(args[0]);
            }
            // default return value
            return null;
        }

        // compare the method received from the proxy to the target signature
        protected boolean isCorrectMethod(final Method method, final Object[] args) {
            // Only proxied calls named as proxySignature with exactly one argument reach the
            // target; every other interface method, including toString, hashCode and equals on the
            // proxy, falls through and returns null.
            return ((targetMethod != null) && proxySignature.equals(method.getName()) && (args.length == 1));
        }

        // we can assume that the appropriate object is now here -- take action
        public Object callTarget(final Object appleEvent) throws InvocationTargetException, IllegalAccessException {
            // Without eventM the target is called with no arguments, so handlers registered this
            // way must take no parameters or invoke fails with IllegalArgumentException.
            if (eventM == null) {
                return targetMethod.invoke(targetObject);
            } else {
                try {
                    // eventM names a no-argument getter on the event, such as getFiles or getURI;
                    // its result becomes the single argument of the target method.
                    final Method m = appleEvent.getClass().getMethod(eventM);
                    final Object obj = m.invoke(appleEvent);
                    return targetMethod.invoke(targetObject, obj);
                } catch (final SecurityException e) {
                    exceptionMethod(e, "unable to call '" + eventM + "'");
                } catch (final NoSuchMethodException e) {
                    exceptionMethod(e, "unable to call '" + eventM + "'");
                }
            }
            // Reached only after a lookup failure has been logged; the listener then gets null as
            // if the target returned nothing.
            return null;
        }
    }

    public static class OSXAppEventListener {

        protected void setHandler(final String interfaceName, final OSXAdapter adapter) {
            // All foreground, hidden, reopened, sleep and session listeners go through
            // addAppEventListener(AppEventListener) as a proxy of the interface named here; each call
            // adds a new listener rather than replacing an earlier one.
            OSXApplication.setHandler("addAppEventListener", "AppEventListener", interfaceName, adapter);
        }

        /**
         * <p>This method links the AppForegroundListener interface (appMovedToBackground)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         * 
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle applicationMovedToBackground events.
         */
        public void setMovedToBackgroundHandler(final Object targetObject, final Method targetMethod) {
            // Each adapter answers only one method of its interface; the other method of the same
            // interface returns null and does nothing.
            setHandler("AppForegroundListener", new OSXAdapter("appMovedToBackground", targetObject, targetMethod));
        }

        /**
         * <p>This method links the AppForegroundListener interface (appRaisedToForeground)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         * 
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle applicationRaisedToForeground events.
         */
        public void setRaisedToForegroundHandler(final Object targetObject, final Method targetMethod) {
            setHandler("AppForegroundListener", new OSXAdapter("appRaisedToForeground", targetObject, targetMethod));
        }

        /**
         * <p>This method links the AppHiddenListener interface (appHidden)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         * 
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle applicationHidden events.
         */
        public void setHiddenHandler(final Object targetObject, final Method targetMethod) {
            setHandler("AppHiddenListener", new OSXAdapter("appHidden", targetObject, targetMethod));
        }

        /**
         * <p>This method links the AppHiddenListener interface (appUnhidden)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         * 
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle applicationUnhidden events.
         */
        public void setUnhiddenHandler(final Object targetObject, final Method targetMethod) {
            setHandler("AppHiddenListener", new OSXAdapter("appUnhidden", targetObject, targetMethod));
        }

        /**
         * <p>This method links the AppReOpenedListener interface (appReOpened)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         * 
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle appReOpened events.
         */
        public void setReOpenedHandler(final Object targetObject, final Method targetMethod) {
            setHandler("AppReOpenedListener", new OSXAdapter("appReOpened", targetObject, targetMethod));
        }

        /**
         * <p>This method links the ScreenSleepListener interface (screenAboutToSleep)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         * 
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle screenAboutToSleep events.
         */
        public void setScreenAboutToSleepHandler(final Object targetObject, final Method targetMethod) {
            setHandler("ScreenSleepListener", new OSXAdapter("screenAboutToSleep", targetObject, targetMethod));
        }

        /**
         * <p>This method links the ScreenSleepListener interface (screenAwoke)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         * 
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle screenAwoke events.
         */
        public void setScreenAwokeHandler(final Object targetObject, final Method targetMethod) {
            setHandler("ScreenSleepListener", new OSXAdapter("screenAwoke", targetObject, targetMethod));
        }

        /**
         * <p>This method links the SystemSleepListener interface (systemAboutToSleep)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         * 
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle systemAboutToSleep events.
         */
        public void setSystemAboutToSleepHandler(final Object targetObject, final Method targetMethod) {
            setHandler("SystemSleepListener", new OSXAdapter("systemAboutToSleep", targetObject, targetMethod));
        }

        /**
         * <p>This method links the SystemSleepListener interface (systemAwoke)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         * 
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle systemAwoke events.
         */
        public void setSystemAwokeHandler(final Object targetObject, final Method targetMethod) {
            setHandler("SystemSleepListener", new OSXAdapter("systemAwoke", targetObject, targetMethod));
        }

        /**
         * <p>This method links the UserSessionListener interface (userSessionActivated)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         *
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle userSessionActivated events.
         */
        public void setUserSessionActivatedHandler(final Object targetObject, final Method targetMethod) {
            setHandler("UserSessionListener", new OSXAdapter("userSessionActivated", targetObject, targetMethod));
        }

        /**
         * <p>This method links the UserSessionListener interface (userSessionDeactivated)
         * with the given <em>Object</em> and <em>Method</em> passed as an argument.</p>
         *
         * @param targetObject the Method's object
         * @param targetMethod the method to call to handle userSessionDeactivated events.
         */
        public void setUserSessionDeactivatedHandler(final Object targetObject, final Method targetMethod) {
            setHandler("UserSessionListener", new OSXAdapter("userSessionDeactivated", targetObject, targetMethod));
        }
    }

    /**
     * Lazily created without synchronization, so first use from two threads at once can build two
     * instances.
     */
    public static OSXApplication getInstance() {
        if (instance == null) {
            instance = new OSXApplication();
        }
        return instance;
    }

    private static void setHandler(final String addMethod, final String interfaceName, final OSXAdapter adapter) {
        setHandler(addMethod, interfaceName, interfaceName, adapter);
    }

    private static void setHandler(final String addMethod, final String paramName, final String interfaceName, final OSXAdapter adapter) {
        try {
            final Object application = getInstance().getApplication();
            // When the eawt Application could not be created every registration is silently
            // skipped; the cause was already logged by getApplication.
            if (application != null) {
                // The proxy implements the interface named interfaceName; the add method's
                // parameter type is looked up under paramName (e.g. AppEventListener).
                final Class<?> applicationListenerClass = Class.forName("com.apple.eawt." + interfaceName);

                final Class<?> paramClass = Class.forName("com.apple.eawt." + paramName);

                Object osxAdapterProxy = null;
                // getDeclaredMethod only sees methods declared on the runtime class of the
                // application object itself, not inherited ones.
                final Method addListenerMethod = application.getClass().getDeclaredMethod(addMethod, paramClass);
                // A null adapter leaves the proxy null, so the add method is invoked with null,
                // which for the set handler methods clears the current handler.
                if (adapter != null) {
                    // The proxy implements only the one listener interface and routes every call
                    // through the adapter's invoke.
                    osxAdapterProxy = Proxy.newProxyInstance(OSXAdapter.class.getClassLoader(), new Class[]{ applicationListenerClass }, adapter);
                }

                // Add the OSXAdapter wrapped object as a listener
                addListenerMethod.invoke(application, osxAdapterProxy);
            }

        } // Catch classnotfound
        catch (final ClassNotFoundException cnfe) {
            // Each failure is logged and swallowed, so callers never see an exception and the
            // handler is simply not installed.
            exception(cnfe, "This version of Mac OS X does not support the Apple EAWT.  ApplicationEvent handling has been disabled (" + cnfe + ")");
        } catch (final SecurityException e) {
            exception(e, "Mac OS X Adapter could not talk to EAWT");
        } catch (final NoSuchMethodException e) {
            exception(e, "Mac OS X Adapter could not talk to EAWT");
        } catch (final IllegalArgumentException e) {
            exception(e, "Mac OS X Adapter could not talk to EAWT");
        } catch (final IllegalAccessException e) {
            exception(e, "Mac OS X Adapter could not talk to EAWT");
        } catch (final InvocationTargetException e) {
            exception(e, "Mac OS X Adapter could not talk to EAWT");
        }

    }

    private OSXApplication() {
    }

    public OSXAppEventListener getAppEventHelper() {
        return appEventListener;
    }

    /**
     * <p>Get the OSX Application Instance</p>
     * 
     * @return Object - returns the OSX Application Object
     */
    private Object getApplication() {
        // A failed creation leaves the field null, so every later call retries the lookup and logs
        // again.
        if (macOSXApplication == null) {
            final String exceptionMSG = "Problem with com.apple.eawt.Application";
            try {
                // get the application
                final Class<?> applicationClass = Class.forName("com.apple.eawt.Application");
                // Calls the public no-argument constructor of com.apple.eawt.Application.
                macOSXApplication = applicationClass.getConstructor().newInstance();

            } // Catch anything
            catch (final IllegalArgumentException e) {
                exception(e, exceptionMSG);
            } catch (final SecurityException e) {
                exception(e, exceptionMSG);
            } catch (final ClassNotFoundException e) {
                exception(e, exceptionMSG);
            } catch (final InstantiationException e) {
                exception(e, exceptionMSG);
            } catch (final IllegalAccessException e) {
                exception(e, exceptionMSG);
            } catch (final InvocationTargetException e) {
                exception(e, exceptionMSG);
            } catch (final NoSuchMethodException e) {
                exception(e, exceptionMSG);
            }
        }
        return macOSXApplication;
    }

    private Object invokeMethod(final String methodName) {
        return invokeMethod(getApplication(), methodName);
    }

    private Object invokeMethod(final Object obj, final String methodName) {
        try {
            // Only methods declared directly on the runtime class of obj are found; failures are
            // logged and null is returned.
            final Method method = obj.getClass().getDeclaredMethod(methodName);
            return method.invoke(obj);
        } catch (final SecurityException e) {
            exception(e, methodName);
        } catch (final IllegalArgumentException e) {
            exception(e, methodName);
        } catch (final NoSuchMethodException e) {
            exception(e, methodName);
        } catch (final IllegalAccessException e) {
            exception(e, methodName);
        } catch (final InvocationTargetException e) {
            exception(e, methodName);
        }
        return null;
    }

    private void setObject(final String methodName, final Class<?> clazz, final Object obj) {
        try {
            // The parameter type must match the declared one exactly, so primitive setters need
            // boolean.class even though the value is boxed.
            final Method method = getApplication().getClass().getDeclaredMethod(methodName, clazz);
            method.invoke(getApplication(), obj);
        } catch (final SecurityException e) {
            exceptionMethod(e, methodName);
        } catch (final IllegalArgumentException e) {
            exceptionMethod(e, methodName);
        } catch (final NoSuchMethodException e) {
            exceptionMethod(e, methodName);
        } catch (final IllegalAccessException e) {
            exceptionMethod(e, methodName);
        } catch (final InvocationTargetException e) {
            exceptionMethod(e, methodName);
        }
    }

    private Object getObject(final String methodName) {
        try {
            final Method method = getApplication().getClass().getDeclaredMethod(methodName);
            return method.invoke(getApplication());
        } catch (final SecurityException e) {
            exceptionMethod(e, methodName);
        } catch (final IllegalArgumentException e) {
            exceptionMethod(e, methodName);
        } catch (final NoSuchMethodException e) {
            exceptionMethod(e, methodName);
        } catch (final IllegalAccessException e) {
            exceptionMethod(e, methodName);
        } catch (final InvocationTargetException e) {
            exceptionMethod(e, methodName);
        }
        return null;
    }

    private static void exceptionMethod(final Exception ex, final String methodName) {
        exception(ex, "OSXApplication could not call Method: " + methodName);
    }

    private static void exception(final Exception ex, final String msg) {
        Logger.getLogger(OSXApplication.class.getName()).log(Level.SEVERE, msg, ex);
    }

    public void setApplicationName(final String name) {
        // Sets the system property read for the application menu name; it has effect only if set
        // before that menu is built.
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", name);
    }

    // ----- Application Methods -----
    public void setDockIcon(final Image img) {
        setObject("setDockIconImage", Image.class, img);
    }

    public void setDockIconBadge(final String badge) {
        setObject("setDockIconBadge", String.class, badge);
    }
    
    public void setDockMenu(final PopupMenu menu){
    	setObject("setDockMenu", PopupMenu.class, menu);
    }
    
    public PopupMenu getDockMenu(){
    	return (PopupMenu) getObject("getDockMenu");
    }

    public Image getDockImage() {
        return (Image) getObject("getDockImage");
    }


    public void requestForeground(final boolean allWindows) {
        // The Boolean is unboxed by reflection to match the boolean parameter.
        setObject("requestForeground", boolean.class, Boolean.valueOf(allWindows));
    }

    public void requestUserAttention(final boolean critical) {
        setObject("requestUserAttention", boolean.class, Boolean.valueOf(critical));
    }

    public void enableSuddenTermination() {
        invokeMethod("enableSuddenTermination");
    }

    public void disableSuddenTermination() {
        invokeMethod("disableSuddenTermination");
    }

    /**
     * Specifies that an application not provide a Preferences menu item.
     * <p>
     * The application will not provide any Preferences menu item.
     */
    public void removePreferencesMenuItem() {
        // A null method installs a null handler, which removes the menu item.
        setPreferencesHandler(null, null);
    }

    /**
     * Specifies that an application not provide a About menu item.
     * <p>
     * The application will not provide any About menu item.
     */
    public void removeAboutMenuItem() {
        setAboutHandler(null, null);
    }

    /**
     * Specifies an object to be messaged when the application has received the
     * AppleEvent for showing the application's preferences.
     * <p>
     * The preferences handler will automatically enable the application's
     * Preferences menu item.
     * <p>
     * The preferences handler may be set to null, in which case the Preferences
     * menu item will be removed from the application menu bar. <p>A null value
     * will not affect currently registered event handlers.
     * 
     * @param object the Method's object
     * @param m the method to call to show preferences. Set to null to remove
     *            any existing preferences handler.
     */
    public void setPreferencesHandler(final Object object, final Method m) {
        setHandler("setPreferencesHandler", "PreferencesHandler", "handlePreferences", object, m);
    }

    @SuppressWarnings("rawtypes")
    public void setAboutHandler(final Object object, final Method m) {
        setHandler("setAboutHandler", "AboutHandler", "handleAbout", object, m);
    }

    @SuppressWarnings({
        "rawtypes"
    })
    public void setOpenFileHandler(final Object object, final Method m) {
        if (m != null) {
            final Class<?>[] types = m.getParameterTypes();
            boolean ok = false;
            if (types.length == 1) {
                // The target must take exactly one parameter declared as List<File>; a raw List is
                // not a ParameterizedType and the cast would throw ClassCastException instead of
                // the intended IllegalArgumentException.
                if (types[0] == List.class) {
                    final Type[] genericTypes = m.getGenericParameterTypes();
                    final ParameterizedType pType = (ParameterizedType) genericTypes[0];
                    final Class<?> clazz = (Class) pType.getActualTypeArguments()[0];
                    if (clazz == File.class) {
                        ok = true;
                    }
                }
            }
            if (!ok) {
                throw new IllegalArgumentException("method should have parameter java.util.List<java.io.File>");
            }
        }
        // The event's getFiles result is passed as the list argument to the target.
        setFileHandler("setOpenFileHandler", "OpenFilesHandler", "openFiles", object, m, "getFiles");
    }

    public void setOpenURIHandler(final Object object, final Method m) {
        if (m != null) {
            final Class<?>[] types = m.getParameterTypes();
            boolean ok = false;
            if (types.length == 1) {
                // The target must take exactly one URI parameter, which receives the event's
                // getURI result.
                if (types[0] == URI.class) {
                    ok = true;
                }
            }
            if (!ok) {
                throw new IllegalArgumentException("method should have parameter java.net.URI");
            }
        }
        setFileHandler("setOpenURIHandler", "OpenURIHandler", "openURI", object, m, "getURI");
    }

    @SuppressWarnings({
        "rawtypes"
    })
    public void setPrintFileHandler(final Object object, final Method m) {
        if (m != null) {
            final Class<?>[] types = m.getParameterTypes();
            boolean ok = false;
            if (types.length == 1) {
                if (types[0] == List.class) {
                    final Type[] genericTypes = m.getGenericParameterTypes();
                    final ParameterizedType pType = (ParameterizedType) genericTypes[0];
                    // A wildcard argument such as List<? extends File> is not a Class, so this
                    // cast throws ClassCastException.
                    final Class<?> clazz = (Class) pType.getActualTypeArguments()[0];
                    if (clazz == File.class) {
                        ok = true;
                    }
                }
            }
            if (!ok) {
                throw new IllegalArgumentException("method should have parameter java.util.List<java.io.File>");
            }
        }
        setFileHandler("setPrintFileHandler", "PrintFilesHandler", "printFiles", object, m, "getFiles");
    }

    private void setHandler(final String methodName, final String interfaceName, final String invokedMethod, final Object object, final Method m) {
        if (m == null) {
            setHandler(methodName, interfaceName, null);
        } else {
            setHandler(methodName, interfaceName, new OSXAdapter(invokedMethod, object, m));
        }
    }

    /**
     * eventM names the getter on the event whose result is handed to the target method.
     */
    private void setFileHandler(final String methodName, final String interfaceName, final String invokedMethod, final Object object, final Method m, final String eventM) {
        if (m == null) {
            setHandler(methodName, interfaceName, null);
        } else {
            setHandler(methodName, interfaceName, new OSXAdapter(invokedMethod, object, m, eventM));
        }
    }

    /**
     * This method cancels or performs a quit.
     * <p>
     * The quit handler may be set to null, in which case a handler will be
     * installed that will perform the default quit behavior. A null value will
     * not affect currently registered event handlers.
     * 
     */
    @SuppressWarnings("rawtypes")
    public void setQuitHandler(final Object object, final Method m) {

        if (m == null) {
            // Passing null installs no custom handler, leaving the default quit behaviour.
            setHandler("setQuitHandler", "QuitHandler", null);
        } else {
            setHandler("setQuitHandler", "QuitHandler", new OSXAdapter("handleQuitRequestWith", object, m) {

                @Override
                public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                    if (isCorrectMethod(method, args)) {
                        final String performQuit = "performQuit";
                        final String cancelQuit = "cancelQuit";

                        // The target's return value decides the quit: null or true performs it,
                        // false cancels it, the strings "performQuit" or "cancelQuit" pick that
                        // call by name, and any other value falls back to performing the quit. A
                        // return of false from quitMacApplication therefore cancels the system
                        // quit and leaves closing to the posted window event.
                        Object obj = callTarget(args[0]);
                        if (obj == null) {
                            obj = performQuit;
                        }
                        if (obj instanceof Boolean) {
                            obj = ((Boolean) obj).booleanValue() ? performQuit : cancelQuit;
                        }
                        if (obj.equals(performQuit) || obj.equals(cancelQuit)) {
                            // args[1] is the quit response object handed in by the quit event;
                            // exactly one of its two methods is called by name on every accepted
                            // event, so the system is never left waiting for an answer.
                            invokeMethod(args[1], (String) obj);
                        } else {
                            invokeMethod(args[1], performQuit);
                        }
                    }
                    return null;
                }

                @Override
                protected boolean isCorrectMethod(final Method method, final Object[] args) {
                    // The quit callback carries two arguments, the event and the response, so the
                    // single-argument check of the base adapter would reject it and no quit would
                    // ever be answered.
                    return (targetMethod != null) && proxySignature.equals(method.getName()) && (args.length == 2);
                }
            });
        }
    }

    public void setQuitStrategy(final String strategy) {
        try {
            final Class<Enum<?>> clazz = (Class<Enum<?>>) Class.forName("com.apple.eawt.QuitStrategy");
            if (clazz.isEnum()) {
                // Matching is by exact constant name; an unknown strategy does nothing and logs
                // nothing.
                for (final Enum<?> constant : clazz.getEnumConstants()) {
                    final String name = constant.name();
                    if (name.equals(strategy)) {
                        setObject("setQuitStrategy", clazz, constant);
                    }
                }
            }
        } catch (final ClassNotFoundException e) {
            // The failure is printed to standard error and also logged.
            e.printStackTrace();
            exception(e, "OSXApplication could not call Method 'setQuitStrategy' with parameter '" + strategy + "'");
        }
    }

    // application specific stuff
    public static boolean quitMacApplication() {
        // The close request goes to the focused window; with no active window nothing is posted.
        final Window activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (activeWindow != null) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(activeWindow, WindowEvent.WINDOW_CLOSING));
        }
        // Returning false makes the quit handler cancel the system quit, so the window close path
        // decides whether the application ends.
        return false; // false => canceled q
    }

    public static void initMacApplicationMenu() {
        final OSXApplication app = OSXApplication.getInstance();
        // The About and Preferences items are removed before the quit handler is installed.
        app.removeAboutMenuItem();
        app.removePreferencesMenuItem();
        try {
            // A static method, so the null target object is fine for the reflective call.
            app.setQuitHandler(null, OSXApplication.class.getDeclaredMethod("quitMacApplication"));
        } catch (final NoSuchMethodException e) {
            // shouldnt happend
            exception(e, "something reeeeeeally weird happend");
        }
    }

}
