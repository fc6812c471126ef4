/*
 * Declares an empty public class with no fields or methods.
 */
package peltaro.gmail.com.macropad2018.server;

public class MacropadThreadPool {

}
