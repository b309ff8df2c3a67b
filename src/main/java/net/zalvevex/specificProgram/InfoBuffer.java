package net.zalvevex.specificProgram;

public class InfoBuffer {
    int sizeOfEntry = 4;
    public String blockName =  "group_inout";
    public String label = "";
    int memberCount = 5;
    int[] memberIndices  = new int[memberCount];
    int[] memberOffsets  = new int[memberCount];
    public String[] memberNames = {
       "group_inout.member[0].nextSlot" + '\u0000',
       "group_inout.member[0].isUsed" + '\u0000',
        "group_inout.member[0].color" + '\u0000',
        "group_inout.member[0].position" + '\u0000', 
        "group_inout.member[0].velocity" + '\u0000'
    };
    public int[] blockIndex = new int[1];
}
