package com.lge.band.protocol;

/**
 * Sound and text languages of the band. The ordinal travels in seven bits of the instruction word,
 * so new constants go at the end; toString() gives the "ll_CC" form stored in data10.
 */
public enum LanguageType {
    EN_US, KO_KR, ZH_CN, ZH_TW, ZH_HK, JA_JP, IT_IT, FR_FR, DE_DE, ES_ES, EN_GB, RU_RU;

    @Override
    public String toString() {
        return name().substring(0, 2).toLowerCase() + name().substring(2);
    }
}
