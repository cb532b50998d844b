package app.messaging;

/**
 * Parent of the sequence helpers' facade (app.sequence.SequenceBase); they use none of its members.
 */
public class Base {
}
