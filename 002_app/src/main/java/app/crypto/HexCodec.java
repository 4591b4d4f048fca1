package app.crypto;

/**
 * The hex conversions of HexConvert under the name its callers in app.mapping use.
 */
public class HexCodec extends HexConvert {
}
