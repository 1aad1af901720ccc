package pwgk;

/**
 * The engine's audio system; sounds play through gkSound.
 */
public class gkAudio
{
} /* class gkAudio */
