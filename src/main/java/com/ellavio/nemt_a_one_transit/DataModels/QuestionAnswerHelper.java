/*
 * Groups the questions of one questionnaire type under an id and a sort order; the fields are set
 * once in the constructor and are only read afterwards.
 */
package com.ellavio.nemt_a_one_transit.DataModels;

import java.util.ArrayList;

public class QuestionAnswerHelper {

    String id,questionnairetype,sort_order;
    ArrayList<SingleQuestionHelper> list;

    public QuestionAnswerHelper(String id, String questionnairetype, String sort_order, ArrayList<SingleQuestionHelper> list) {
        this.id = id;
        this.questionnairetype = questionnairetype;
        this.sort_order = sort_order;
        // Keeps the caller's list itself, so answers set on its SingleQuestionHelper items are
        // visible through getList.
        this.list = list;
    }

    public String getId() {
        return id;
    }

    public String getQuestionnairetype() {
        return questionnairetype;
    }

    public String getSort_order() {
        return sort_order;
    }

    public ArrayList<SingleQuestionHelper> getList() {
        return list;
    }
}
