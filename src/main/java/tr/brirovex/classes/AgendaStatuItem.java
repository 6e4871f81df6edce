package tr.brirovex.classes;

import java.io.Serializable;

/**
 * Element type of the agenda screens' status lists, which they declare but never fill.
 */
public class AgendaStatuItem implements Serializable {
}
