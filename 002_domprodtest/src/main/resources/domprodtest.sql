-- Schema of the domprodtest database (and of master, which has the same tables).
-- Load it with: mariadb -uroot domprodtest < 002_domprodtest/src/main/resources/domprodtest.sql

-- Laboratories, technicians, products and assemblies
CREATE TABLE Laboratory (lab_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL, abbreviation CHAR(1) NOT NULL, `offset` INT NOT NULL, `range` INT NOT NULL);
CREATE TABLE LabMachine (lab_id INT NOT NULL, machine VARCHAR(128) NOT NULL);
CREATE TABLE Technician (tech_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL, lab_id INT NOT NULL);
CREATE TABLE ProductType (prodtype_id INT NOT NULL PRIMARY KEY, name VARCHAR(64) NOT NULL, keyname VARCHAR(32) NOT NULL);
INSERT INTO ProductType (prodtype_id, name, keyname) VALUES (1, 'DOM', 'Dom'), (2, 'Main board', 'Main');
CREATE TABLE Product (prod_id INT NOT NULL PRIMARY KEY, prodtype_id INT NOT NULL, lab_id INT NOT NULL, hardware_serial VARCHAR(32), tag_serial VARCHAR(32));
CREATE TABLE ProductName (prod_id INT NOT NULL, name VARCHAR(64) NOT NULL, explanation VARCHAR(255), theme VARCHAR(64));
CREATE TABLE Assembly (assem_id INT NOT NULL PRIMARY KEY, prod_id INT NOT NULL, tech_id INT NOT NULL, datetime DATETIME NOT NULL, comments TEXT);
CREATE TABLE AssemblyProduct (assem_id INT NOT NULL, prod_id INT NOT NULL, PRIMARY KEY (assem_id, prod_id));
CREATE TABLE BenchMachineJig (bmj_id INT NOT NULL PRIMARY KEY, prodtype_id INT NOT NULL, lab_id INT NOT NULL, name VARCHAR(64) NOT NULL);

-- FAT tables

-- Synchronised tables: FreeformSQL, lookups, Info, STF, DOMCal

