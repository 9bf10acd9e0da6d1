package soltaren.amharic.message.keyboard;

/**
 * The word being composed; the listener keeps one but composes nothing yet.
 */
public class WordComposer {
}
