/*
 * Adds nothing to FileProvider; it inherits all of its behavior under its own class name.
 */
package ir.ralrania.app.utils;

public class FileProviderPdf extends android.support.v4.content.FileProvider {

}
