/*
 * Empty subclass of Base, which SequenceUtils extends.
 */
package app.sequence;

import app.messaging.Base;

public class SequenceBase extends Base {
}
