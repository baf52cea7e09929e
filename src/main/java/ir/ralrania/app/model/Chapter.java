package ir.ralrania.app.model;

/**
 * A chapter of the lessons chain (FaslActivity), filled from the reply's id, title and poster.
 */
public class Chapter extends CategoryItem {
}
