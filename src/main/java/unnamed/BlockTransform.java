package unnamed;

/**
 * One step of the bitsliced cipher, working on the words of a shared CipherState.
 */
interface BlockTransform {

    void process(byte[] input, byte[] output);
}
