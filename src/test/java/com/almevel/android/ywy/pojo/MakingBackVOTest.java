package com.almevel.android.ywy.pojo;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MakingBackVOTest {

    @Test
    public void listOfAFieldTheAnswerLeftOut() {
        MakingBackVO vo = new MakingBackVO();
        vo.setQuestionnos("1,2");
        assertEquals(List.of("1", "2"), vo.getQuestionnoList());
        assertNull(vo.getFullscoreList());
    }
}
