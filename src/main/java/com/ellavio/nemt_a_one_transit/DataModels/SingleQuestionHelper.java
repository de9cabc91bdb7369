/*
 * Holds one questionnaire question, its type id and its required flag as strings, plus the answer
 * the user enters.
 */
package com.ellavio.nemt_a_one_transit.DataModels;

public class SingleQuestionHelper {

    String id,questionnaire_name,questionnaire_type_id,is_required;
    String answer;

    public SingleQuestionHelper(String id, String questionnaire_name, String questionnaire_type_id, String is_required) {
        this.id = id;
        this.questionnaire_name = questionnaire_name;
        this.questionnaire_type_id = questionnaire_type_id;
        this.is_required = is_required;
        // The answer starts as an empty string rather than null, so getAnswer can be read before
        // any answer is set.
        answer = "";
    }

    /**
     * Overwrites any earlier answer, with no check against is_required.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    public String getId() {
        return id;
    }

    public String getQuestionnaire_name() {
        return questionnaire_name;
    }

    public String getQuestionnaire_type_id() {
        return questionnaire_type_id;
    }

    public String getIs_required() {
        return is_required;
    }
}
