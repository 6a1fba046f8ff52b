/*
 * Wraps a history page so Gson can bind its transactions key to a typed list of UserTransaction
 * entries, kept in the order the JSON array lists them.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class UserTransactions {
  
  /**
   * Null, not empty, when the key is absent.
   */
  @SerializedName("transactions")
  @ApiModelProperty("")
  private List<UserTransaction> transactions = null;
  public List<UserTransaction> getTransactions() {
    return transactions;
  }
  public void setTransactions(List<UserTransaction> transactions) {
    this.transactions = transactions;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserTransactions {\n");
    
    // Each entry prints through UserTransaction.toString, which leaves out the transient last
    // flag.
    sb.append("  transactions: ").append(transactions).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
