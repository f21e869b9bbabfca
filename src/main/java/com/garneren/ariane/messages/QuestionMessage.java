/*
 * Message posing a question with a positive and a negative answer text, plus slots for the answer
 * chosen and a message id.
 */
package com.garneren.ariane.messages;

public class QuestionMessage extends DeviceMessage {

    private Long idMessage;

    private String message;
    private String positiveAnswer;
    private String negativeAnswer;
    private String chosenAnswer;

    /**
     * Leaves every field here null and does not assign actionCode, so a caller using this
     * constructor must set the question fields through the setters.
     */
    public QuestionMessage() {
    }

    public String getChosenAnswer() {
        return chosenAnswer;
    }

    public void setChosenAnswer(String chosenAnswer) {
        this.chosenAnswer = chosenAnswer;
    }

    public QuestionMessage(String message, String positiveAnswer, String negativeAnswer) {
        // Only this constructor stamps the QUESTION_MESSAGE code; chosenAnswer and idMessage stay
        // null until their setters run.
        this.actionCode = ActionCodes.QUESTION_MESSAGE.toString();
        this.message = message;
        this.positiveAnswer = positiveAnswer;
        this.negativeAnswer = negativeAnswer;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveAnswer() {
        return positiveAnswer;
    }

    public String getNegativeAnswer() {
        return negativeAnswer;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveAnswer(String positiveAnswer) {
        this.positiveAnswer = positiveAnswer;
    }

    public void setNegativeAnswer(String negativeAnswer) {
        this.negativeAnswer = negativeAnswer;
    }

    public Long getIdMessage() {
        return idMessage;
    }

    public void setIdMessage(Long idMessage) {
        this.idMessage = idMessage;
    }
}
