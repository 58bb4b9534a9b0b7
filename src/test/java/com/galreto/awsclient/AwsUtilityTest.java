/*
 * Checks AwsUtility's packing round trip and md5, and the sevenzip CRC, with fixed inputs and
 * expected values.
 */
package com.galreto.awsclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galreto.sevenzip.CRC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AwsUtilityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void packedFileUnpacksToTheSameBytesAndIsSmaller() throws Exception {
        // 20 ASCII bytes repeated 500 times make 10000 bytes, so the packed file must be under
        // 1000 bytes.
        byte[] data = "level=12;coins=3400;".repeat(500).getBytes(StandardCharsets.US_ASCII);
        File save = folder.newFile("save.dat");
        File packed = new File(folder.getRoot(), "save.lzma");
        File unpacked = new File(folder.getRoot(), "unpacked.dat");
        Files.write(save.toPath(), data);

        AwsUtility.PackFile(save, packed);
        AwsUtility.UnPackFile(packed, unpacked, 0);

        assertArrayEquals(data, Files.readAllBytes(unpacked.toPath()));
        assertTrue(packed.length() < data.length / 10);
    }

    @Test
    public void md5IsTheFullHexDigest() {
        // The digest of "a" starts with a zero, so leading zeros must be kept to get all 32 hex
        // digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AwsUtility.md5("a"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AwsUtility.md5(""));
    }

    @Test
    public void crcOfTheCheckStringIsTheStandardValue() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        CRC crc = new CRC();
        crc.Update(check);
        // 0xCBF43926 is the standard CRC-32 check value for "123456789".
        assertEquals(0xCBF43926, crc.GetDigest());

        // Init resets the running value before each new pass.
        crc.Init();
        // Offset 1 with length 9 skips the leading "x", so the slice gives the same digest.
        crc.Update(("x" + "123456789").getBytes(StandardCharsets.US_ASCII), 1, 9);
        assertEquals(0xCBF43926, crc.GetDigest());

        crc.Init();
        for (byte b : check) crc.UpdateByte(b);
        assertEquals(0xCBF43926, crc.GetDigest());
    }
}
