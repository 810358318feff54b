package common;

/** The settings handed to a PlayerFactory with each player it makes; the music player's factory reads none. */
public class PlayerConfig {
}
