/*
 * Gives discs the player's current selection, compared against their awaited index.
 */
package infra.rifspeed;

interface ILivelliMemoriaColore {
  int getDischettoSelezionatoScelto();
}
